/*
 * Shows a QR code that lets coworkers join the current company and shares the same link through
 * WeChat. The join URL joins a host chosen by whether ApiUrls.HOST names production, the stored
 * organization code and the company name. initViews encodes it as a 400×400 QR image with the
 * share logo and keeps the URL for sharing. Sharing sends fixed title and description text, a
 * JPEG-compressed copy of the logo and that URL.
 */
package com.elrevex.enterprisehouse100.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.lib_zxing.activity.QrEncoder;
import com.elrevex.enterprisehouse100.wxapi.WxShareHelper;
import com.elrevex.enterprisehouse100.wxapi.WxShareMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class EnterpriseQRAcitivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private LinearLayout shareWechatLayout;
    private ImageView qrImage;
    private TextView nameText;

    private Bitmap qrBitmap;
    private Bitmap logoBitmap;

    private String shareTitle = "分享给同事，帮助同事快速注册及加入企业";
    private String shareDesc = "还在疑惑如何加入企业嘛？在这里快速注册加入企业";
    /**
     * Built once in initViews and reused by shareToWechat, so both the QR code and the shared link
     * carry the same address.
     */
    private String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_qracitivity);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.qr_back);
        shareWechatLayout = (LinearLayout) findViewById(R.id.share_wechat);
        qrImage = (ImageView) findViewById(R.id.qr_enterprise_image);
        nameText = (TextView) findViewById(R.id.qr_enterprise_name);
        nameText.setText(UserCompany.getUserCompany(this).name);

        backButton.setOnClickListener(this);
        shareWechatLayout.setOnClickListener(this);

        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);

        // Any HOST containing "production" picks the first base; every other host gets the test
        // base.
        if(ApiUrls.HOST.contains("production")){
            shareUrl = "http://join.organization.example/?code=";
            shareUrl = shareUrl + UserInfo.getUserInfo(this).organization_code + "&orgin=" + UserCompany.getUserCompany(this).name;
        } else {
            shareUrl = "http://join-test.organization.example/?code=";
            shareUrl = shareUrl + UserInfo.getUserInfo(this).organization_code + "&orgin=" + UserCompany.getUserCompany(this).name;
        }
        // The logo bitmap is also reused by shareToWechat.
        qrBitmap = QrEncoder.createQrCode(shareUrl, 400, 400, logoBitmap);
        qrImage.setImageBitmap(qrBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.qr_back:{
                finish();
            }
            break;
            case R.id.share_wechat:{
                shareToWechat();
            }
            break;
            default:
                break;
        }
    }
    private void shareToWechat(){
        WxShareHelper wxShareHelper = WxShareHelper.getInstance(this);
        WxShareMessage message = new WxShareMessage(shareTitle
                ,shareDesc
                , compressBitmap(logoBitmap)
                , shareUrl);
        // Sends the message through the shared helper; the two numbers are passed as they stand.
        wxShareHelper.share(message, 3, 0);
    }

    /**
     * Returns a bitmap decoded from JPEG bytes of the input. The first pass uses quality 10, and
     * if that is 400 KB or less the loop is skipped and those bytes are decoded. Otherwise each
     * pass rewrites the buffer at 100, then 90, 80 and so on until the output is at most 400 KB;
     * integer division means 400.9 KB still counts as 400.
     */
    private Bitmap compressBitmap(Bitmap bitmap){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //压缩bitmap到outputStream中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, bos);

        int quality = 100;

        while (bos.toByteArray().length / 1024 > 400) {  //压缩后图片大于400kb时继续压缩
            // Without reset each pass would append to the earlier bytes and the size would never
            // drop.
            bos.reset();//重置bos，让下一次的写入覆盖之前的内容
            //按quality压缩，把压缩后的数据存放到bos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            //每次都减少10
            quality = quality - 10;
        }

        //把压缩后的数据放入输入流
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        //由输入流生成图片
        Bitmap finalBitmap = BitmapFactory.decodeStream(bis, null, null);
        return finalBitmap;
    }
}
