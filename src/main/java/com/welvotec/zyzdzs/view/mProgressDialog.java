/*
 * Builds a loading dialog whose layout shows the given tip text; the caller shows it and must
 * dismiss it later. It is a single static method that keeps no state.
 */
package com.welvotec.zyzdzs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotec.zyzdzs.R;

/**
 * 自定义进度框
 * 	使用,弹出框和关闭框同时使用：
 *  Dialog searchProgress = mProgressDialog.createLoadingDialog(this, "...");
    searchProgress.show();
	窗口关闭时
		searchProgress.dismiss();
 *
 */
public class mProgressDialog {
    /**
     * 得到自定义的progressDialog
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createLoadingDialog(Context context,String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_mprogress, null);// 得到加载view
        // Only this RelativeLayout from the inflated view becomes the dialog content.
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.mprogressdialog_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.modules_dialog_text);// 提示文字
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);// 创建自定义样式dialog

        // Back cannot close it, so the caller's dismiss() is the only way the dialog goes away.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // FILL_PARENT is the older name for MATCH_PARENT.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }
}
