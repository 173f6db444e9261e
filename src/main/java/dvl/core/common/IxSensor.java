/*
 * Callback receiving three float values named for the x, y and z axes.
 */
package dvl.core.common;

public interface IxSensor {
	void onSensorChanged(float x_val, float y_val, float z_val);
}
