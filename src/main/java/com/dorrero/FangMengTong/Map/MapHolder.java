/*
 * Keeps one process-wide Baidu BMapManager. init creates it lazily with the application's API key
 * and shows a toast if init fails. destroy releases it and clears the field so a later init builds
 * a new one. The nested listener turns engine error codes into toast messages.
 */
package com.dorrero.FangMengTong.Map;

import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.dorrero.FangMengTong.FmtApplication;

public class MapHolder {
	private static BMapManager mapManager = null;
	private static MKGeneralListener listener = new MyGeneralListener();
	public static void init() {
		// Repeat calls while a manager exists do nothing, so init can be called from several
		// places.
		if (mapManager == null) {
			FmtApplication applicaton = FmtApplication.getInstance();
			mapManager = new BMapManager(applicaton);

			String strKey = FmtApplication.getInstance().getBaiduApiKey();
			boolean ret = mapManager.init(strKey, listener);
			if (!ret) {
				Toast.makeText(applicaton.getApplicationContext(),
						"Baidu Map Error", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public static void destroy() {
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
	}
	
	 /**
	  * The listener shows a network-error toast for code 2, a request for correct search criteria
	  * for code 3, and an authorization-key error for permission code 300. It ignores all other
	  * codes.
	  */
	 static class MyGeneralListener implements MKGeneralListener {
		 
		    @Override
		    public void onGetNetworkState(int iError) {
		        if (iError == 2) {
		            Toast.makeText(FmtApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
		                Toast.LENGTH_LONG).show();
		        }
		        else if (iError == 3) {
		            Toast.makeText(FmtApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
		                    Toast.LENGTH_LONG).show();
		        }
		    }

		    @Override
		    public void onGetPermissionState(int iError) {
		        if (iError == 300) {
		            //授权Key错误：
		            Toast.makeText(FmtApplication.getInstance().getApplicationContext(), 
		                    "请在 DemoApplication.java文件输入正确的授权Key！",
		                    Toast.LENGTH_LONG).show();
		        }
		    }
	 }
}
