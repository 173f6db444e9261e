package dvl.core.common;

/**
 * Takes one key/value pair and returns an int result.
 */
public interface IxItemizedOverlay {
	// Overlay상의 Map를 표시하는 이벤트리스너
	int onStartDisplay(String key1, String val1);
}
