/*
 * A contract for objects that create, hold and destroy a view inside an activity. Creation and
 * destruction are gated by should-checks, and the activity and data are set through setters. Four
 * hooks mark attach and detach. BaseViewController answers false or null, or does nothing, for
 * every contract method, so subclasses override only what they use. It also keeps the activity and
 * adds gotoActivity.
 */
package com.mitenia.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrero.FangMengTong.R;

public interface IDLViewController {
    public boolean shouldCreateView() ;      // 判断是否需要创建视图
    public View createView() ;          // 创建视图(在有 Activity 的环境下)
    public View getView() ;
    public boolean shouldDestroyView() ; // 判断是否要销毁视图
    public void  destroyView() ;        // 销毁视图

    public void setActivity(Activity activity) ;
    public void setData(Object ... args) ;

    /*
     * 视图控制者触发的事件
     */

    public void willAttachToActivity() ;
    public void didAttachToActivity() ;
    public void willDetatchFromActivity() ;
    public void didDetachFromActivity() ;

    /**
     * A class nested in an interface is implicitly public and static, so it needs no outer
     * instance.
     */
    public class BaseViewController implements IDLViewController {
        private Activity activity ;

        @Override
        public boolean shouldCreateView() {
            // By default no view is created, so createView is not expected to run.
            return false;
        }

        @Override
        public View createView() {
            return null;
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public boolean shouldDestroyView() {
            return false;
        }

        @Override
        public void destroyView() {

        }

        @Override
        public void setActivity(Activity activity) {
            this.activity = activity ;
        }

        /**
         * Null until setActivity is called, and both gotoActivity overloads dereference it.
         */
        public Activity getActivity() {
            return this.activity ;
        }

        public void gotoActivity(Class<? extends Activity> activityClazz) {
            Intent intent = new Intent(getActivity(), activityClazz) ;
            getActivity().startActivity(intent);
            // Called right after startActivity so the project's enter and exit animations apply to
            // this transition.
            getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
        }

        public void gotoActivity(Class<? extends Activity> activityClazz, Bundle bundle) {
            Intent intent = new Intent(getActivity(), activityClazz) ;
            // Copies every entry of the bundle into the intent before the activity starts.
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
        }

        @Override
        public void setData(Object... args) {

        }

        @Override
        public void willAttachToActivity() {

        }

        @Override
        public void didAttachToActivity() {

        }

        @Override
        public void willDetatchFromActivity() {

        }

        @Override
        public void didDetachFromActivity() {

        }
    }
}
