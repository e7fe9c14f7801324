/*
 * Returns the app to MainActivity on its Mine tab from a note context; refreshDataGoDetail ignores
 * the note id and sends extras from=note and goto=radioMine.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.R;

public class MineNoteHandler {
	public static void refreshDataGoDetail(Context context,String noteId) {
		gotoDetail(context);
	}
	private static void gotoDetail(Context context){
		Intent intent=new Intent();
		intent.setClass(context.getApplicationContext(), MainActivity.class);
		// The new-task flag is required because the activity is started from the application
		// context rather than from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle=new Bundle();
		bundle.putString("from", "note");
		bundle.putInt("goto", R.id.radioMine);
        intent.putExtras(bundle);
		context.getApplicationContext().startActivity(intent);
	}
}
