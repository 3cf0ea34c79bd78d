/*
 * Shows a bottom-anchored dialog explaining how to enter a traveller's name, with separate rules
 * for ID-card and passport certificates. onCreate sets the layout first, then sizes the window,
 * binds the views and fills in the HTML-formatted text; the views cannot be found before
 * setContentView. The close button is the only interactive control, and it dismisses the dialog.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

public class TrainEndorseDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private TextView closeView;
    private TextView contentView;

    public TrainEndorseDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_train_endorse);
        initWindow();
        initViews();
        initContent();
    }

    /**
     * Sizes the window to the full screen width and 80% of the screen height, anchored at the
     * bottom and using the AnimBottom animation.
     */
    private void initWindow() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        lp.width = screenWidth;
        // The cast truncates the product; e.g. a 1920-pixel-tall screen gives 1920 * 0.8 = 1536.0,
        // so the window is 1536 pixels tall.
        lp.height = (int) (screenHeight * 0.8f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.train_endorse_tv_top);
        closeView = (TextView) findViewById(R.id.train_endorse_tv_close);
        contentView = (TextView) findViewById(R.id.train_endorse_tv_content);

        closeView.setOnClickListener(this);

        // The title and close labels are set in code, replacing whatever text the layout gives
        // these views.
        titleView.setText("姓名填写说明");
        closeView.setText("关闭");
    }

    private void initContent() {
        // The instructions are assembled as HTML with <br /> breaks inside a gray font tag, then
        // rendered through Html.fromHtml so the line breaks and color appear in the TextView.
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='#80878f' size='20'>");
        sb.append("乘机人姓名必须与登机所用证件上的姓名一致。<br />");
        sb.append("<br />");
        sb.append("证件类型为身份证或其他时：<br />");
        sb.append("<br />");
        sb.append("1.生僻字或繁体字可用拼音代替，其后的汉子均需用拼音代替，如“王孋明”可输入“王liming”；若姓氏为生僻字或繁体字，需用“/”区分，例如：“孋王明”可输入“li/wangming”（不区分大小写）。<br />");
        sb.append("2.姓名中有特殊符号“·”“-”等，可不用输入，例如：“菲克来提·买买提”可输入“菲克来提买买提”。<br />");
        sb.append("3.香港、台湾、澳门的护照不支持国内航班，请改用其他证件。<br />");
        sb.append("4.如姓名较长，汉字或英文符合计超过30个（1个汉字算2个英文字符）时，请按照姓名中第一个汉字或字符开始按顺序连续输入30个字符，空格字符不输入，英文字符不需要区分大小写。<br />");
        sb.append("<br />");
        sb.append("证件类型为护照时：<br />");
        sb.append("<br />");
        sb.append("1.姓名必须用英文字母填写，并确保与乘机所持证件一致。<br />");
        sb.append("2.中文姓名请填写汉语拼音，如乘客姓名为诸葛孔明，则在Surname（姓）处输入“ZHUGE”，在Given name（名）处输入“KONGMING”。<br />");
        sb.append("3.英文姓名填写方法：姓与名总长度小于等于26个字符，若过长请使用缩写。<br />");
        sb.append("<br />");
        sb.append("</font>");

        contentView.setText(Html.fromHtml(sb.toString()));
    }

    @Override
    public void onClick(View v) {
        // Only the close view is registered with this listener; any other id falls through to the
        // default case and does nothing.
        switch (v.getId(

        )) {
            case R.id.train_endorse_tv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

}
