/*
 * Opens the app's SQLite database fmt.db through a lazily created singleton whose schema version
 * is the app's version code. A fresh install runs the base schema script and then each update
 * script in ascending order; an upgrade runs only the scripts newer than the old version. Scripts
 * are read from the assets and executed statement by statement.
 */
package com.dorrero.FangMengTong.Cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Util.FmtLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FmtDBHelper extends SQLiteOpenHelper {

	private static FmtDBHelper instance;

	public FmtDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
					   int version) {
		super(context, name, factory, version);
	}

	public static FmtDBHelper getInstance() {
		if (instance == null) {
			// Any new app version code triggers onUpgrade, even when no script changed.
			int appVersion = FmtApplication.getInstance().getAppVersionCode();
			instance = new FmtDBHelper(FmtApplication.getInstance()
					.getApplicationContext(), "fmt.db", null, appVersion);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeSql(db, "dbscheme.sql");

		executeSql(db, "update6.sql");
		executeSql(db, "update9.sql");
		executeSql(db, "update12.sql");
		executeSql(db, "update13.sql");
		executeSql(db, "update18.sql");

	}

	/**
	 * A missing asset or a failing statement is logged and skipped, so later statements and
	 * scripts still run.
	 */
	private void executeSql(SQLiteDatabase db, String sqlname) {
		InputStream is = null;
		BufferedReader br = null;
		InputStreamReader isr = null;

		try {
			is = FmtApplication.getInstance().getApplicationContext()
					.getAssets().open(sqlname);

			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			String line;

			// Statements may span several lines and end with ';'
			StringBuffer bufSqlLine = new StringBuffer();
			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator, so a statement split over lines needs
				// whitespace at a line's start or end.
				bufSqlLine.append(line);

				if (line.endsWith(";")) {
					// Drops the trailing ';'; any text after the last ';' in the file is never
					// executed.
					bufSqlLine.deleteCharAt(bufSqlLine.length() - 1);
					String sqlLine = bufSqlLine.toString();
					if(sqlLine.length()>=0) {
						FmtLog.debug("execute sql: "+sqlLine);
						try {
							db.execSQL(sqlLine);
						} catch (SQLException e) {
							FmtLog.debug(e.getMessage(), e);
						}
					}
					bufSqlLine = new StringBuffer();
				}
			}

		} catch (IOException e) {
			FmtLog.debug(e.getMessage(), e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					FmtLog.debug(e.getMessage(), e);
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					FmtLog.debug(e.getMessage(), e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					FmtLog.debug(e.getMessage(), e);
				}
			}
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FmtLog.debug("oldVersion:"+oldVersion+",newVersion:"+newVersion);
		// Checks are cumulative: from version 9, update10from9, update12, update13 and update18
		// run, but not update6 or update9; from version 5, update6, update9, update12, update13
		// and update18 run.
		if(oldVersion<6) {
			executeSql(db, "update6.sql");
		}
		if(oldVersion<9){
			executeSql(db,"update9.sql");
		}
		if(oldVersion==9){
			executeSql(db,"update10from9.sql");
		}
		if(oldVersion<12){
			executeSql(db,"update12.sql");
		}
		if(oldVersion<13){
			executeSql(db,"update13.sql");
		}
		if(oldVersion<18){
			executeSql(db,"update18.sql");
		}
	}
}
