/*
 * The licence check. No key exists for this build and none is read: it refuses every time, so
 * no status it returns is 2 (valid), with or without a key file, whatever that file holds.
 */
package dormevel;

public class Key {

	// 0: no valid licence (only 2 would be valid)
	public int getLicenseStatus() {
		return 0;
	}

	public int getLicenseStatus(String keyFile) {
		return 0;
	}

	// shown by the About box after "Registration Number: "
	public String getKeyString() {
		return "unregistered";
	}

	// status line the editor applet shows
	public static String getStatusLine() {
		return "DormeVel (unregistered)";
	}
}
