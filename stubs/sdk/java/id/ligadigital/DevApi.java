// Stand-in for the DevApi analytics and ad SDK: keeps the app id, nothing leaves the device.
package id.ligadigital;

import android.content.Context;

public class DevApi {

	String appId;

	public DevApi(Context context, String appId) {
		this.appId = appId;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
