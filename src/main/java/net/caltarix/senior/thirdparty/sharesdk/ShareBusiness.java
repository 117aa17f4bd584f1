/*
 * Builds and shows the bottom share sheet. share is the default entry: it creates a Builder, calls
 * init to inflate the dialog and hide every target, and attaches a listener. It then turns on the
 * WeChat, Moments, QQ and copy-link buttons and calls show. A tap on a target goes through the
 * Builder's clickListener, which passes the stored title, text, image and link to the ShareHelper
 * singleton and then dismisses the dialog. Any builder chain must start with init, because the
 * other methods use the views it looks up.
 */
package net.caltarix.senior.thirdparty.sharesdk;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.android.flexbox.FlexboxLayout;

import java.util.HashMap;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.OperationFragmentDialog;
import net.caltarix.senior.util.telephone.TelephoneUtil;

/**
 * 分享组件的组合配置，更方便的使用ShareHelper
 */
public class ShareBusiness
{
    /**
     * 默认的分享方法
     *
     * @param title
     * @param text
     * @param url
     */
    public static void share(
            final BaseActivity activity,
            final String title,
            final String text,
            final String url,
            final String imageUrl,
            List<Builder.DynamicFun> dynamicFunList)
    {
        // Any exception while building or showing the sheet ends here, and no sheet appears.
        try
        {
            // The order of the chain matters: init creates the dialog and the button views, so
            // setActionListener and the show* calls can only come after it.
            new Builder()
                    .init(activity, title, text, imageUrl, url)
                    .setActionListener(new ShareHelper.ShareActionListener<String>("")
                    {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
                        {
                            reportStatus(0);
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable)
                        {
                            // Shows a toast for a missing WeChat or QQ client, or a generic
                            // failure toast, through the activity's handler.
                            ShareHelper.showShareError(activity, throwable);

                            reportStatus(1);
                        }

                        @Override
                        public void onCancel(Platform platform, int i)
                        {
                            reportStatus(2);
                        }

                        private void reportStatus(int i)
                        {
                        }
                    })
                    .showWechat()
                    .showWechatZone()
                    .showQq()
                    .showCopyUrl()
                    .show();
        } catch (Exception e)
        {
        }
    }

    /**
     * 默认分享配置的生成器
     */
    public static class Builder
    {
        /**
         * This field and the other fields below are filled by init. Until init runs they are null,
         * so init must be called before any other builder method.
         */
        private BaseActivity activity;

        private String title;

        private String text;

        private String imageUrl;

        private String url;

        /**
         * Stays null until init runs, which is why show checks it before showing.
         */
        private OperationFragmentDialog dialog;

        private View wechatButton;

        private View wechatZoneButton;

        private View qqButton;

        private View copyUrlButton;

        // 动态扩展按钮

        private View dynamicFunLayout;

        private FlexboxLayout dynamicFunButtonList;

        private TextView windowTitle;

        // 分享的里的事件监听器
        private ShareHelper.ShareActionListener actionListener;

        /**
         * 初始化分享的信息
         *
         * @param title 标题
         * @param text  内容
         * @param url   链接地址
         * @return builder
         */
        public final Builder init(BaseActivity activity, String title, String text, String imageUrl, String url)
        {
            this.activity = activity;
            this.title = title;
            this.text = text;
            this.imageUrl = imageUrl;
            this.url = url;

            // Makes the dialog full screen width (ratio 1) and fills it from the share layout. The
            // gravity set below pins it to the bottom.
            this.dialog = OperationFragmentDialog
                    .newInstance()
                    .setWidthRatio(1f)
                    .inflateContent(activity, R.layout.dialog_operation_share_eagle_article);

            this.dialog.setGravity(Gravity.BOTTOM);

            this.dialog.setCancelableOption(true);

            this.windowTitle = (TextView) dialog.findContentViewById(R.id.share_window_title);
            this.wechatButton = dialog.findContentViewById(R.id.share_to_wechat);
            this.wechatZoneButton = dialog.findContentViewById(R.id.share_to_wechat_zone);
            this.qqButton = dialog.findContentViewById(R.id.share_to_qq);
            this.copyUrlButton = dialog.findContentViewById(R.id.copy_url_btn);

            // The area for extra function buttons starts hidden.
            this.dynamicFunLayout = dialog.findContentViewById(R.id.dynamic_fun_layout);
            this.dynamicFunLayout.setVisibility(View.GONE);
            this.dynamicFunButtonList = (FlexboxLayout) dialog.findContentViewById(R.id.dynamic_fun_btn_list_view);

            // 隐藏所有按钮

            this.wechatButton.setVisibility(View.GONE);
            this.wechatZoneButton.setVisibility(View.GONE);
            this.qqButton.setVisibility(View.GONE);
            this.copyUrlButton.setVisibility(View.GONE);

            // 关闭按钮

            dialog.findContentViewById(R.id.cancel_btn).setOnClickListener(clickListener);

            return this;
        }

        /**
         * 显示微信
         */
        public Builder showWechat()
        {
            // Each show* method shows its button and connects it to clickListener. A target that
            // is never shown stays hidden and has no click handler.
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setOnClickListener(clickListener);
            return this;
        }

        /**
         * 显示微信朋友圈
         */
        public Builder showWechatZone()
        {
            wechatZoneButton.setVisibility(View.VISIBLE);
            wechatZoneButton.setOnClickListener(clickListener);
            return this;
        }


        /**
         * 显示QQ
         */
        public Builder showQq()
        {
            qqButton.setVisibility(View.VISIBLE);
            qqButton.setOnClickListener(clickListener);
            return this;
        }

        /**
         * 显示复制到剪贴板
         */
        public Builder showCopyUrl()
        {
            copyUrlButton.setVisibility(View.VISIBLE);
            copyUrlButton.setOnClickListener(clickListener);
            return this;
        }

        /**
         * 设置动作监听器
         *
         * @param listener
         */
        public Builder setActionListener(ShareHelper.ShareActionListener listener)
        {
            // The listener is only stored here. It reaches ShareHelper when a target is tapped, so
            // it can be set before or after the show* calls.
            this.actionListener = listener;
            return this;
        }

        /**
         * 显示分享弹窗
         */
        public synchronized void show()
        {
            // dialog is null only when init was never called, and then nothing is shown. show is
            // synchronized on the builder instance.
            if (dialog != null)
            {
                dialog.show(activity.getSupportFragmentManager(), null);
            }
        }

        /**
         * This is a field initializer, so the listener exists before init runs. It reads activity,
         * title, text, imageUrl, url and actionListener when a button is clicked, so it uses
         * whatever init and setActionListener stored last.
         */
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cancel button has no case here, so a tap on it goes straight to the dismiss
                // below.
                switch (v.getId())
                {
                    case R.id.share_to_wechat:
                        // getInstance may return an existing helper. Setting the listener on every
                        // tap makes each share report to this builder's listener instead of an
                        // earlier one.
                        ShareHelper.getInstance(activity)
                                .setActionListener(actionListener)
                                .shareToWechat(
                                        title,
                                        text,
                                        imageUrl,
                                        url);
                        break;
                    case R.id.share_to_wechat_zone:
                        ShareHelper.getInstance(activity)
                                .setActionListener(actionListener)
                                .shareToWechatZone(
                                        title,
                                        text,
                                        imageUrl,
                                        url);
                        break;
                    case R.id.share_to_qq:
                        ShareHelper.getInstance(activity)
                                .setActionListener(actionListener)
                                .shareToQq(
                                        title,
                                        text,
                                        imageUrl,
                                        url);
                        break;
                    case R.id.copy_url_btn:
                        // Copies only the link; the title and text are not included.
                        TelephoneUtil.copyToClipboard(activity, url);
                        break;
                }
                // Runs after every branch, so the sheet closes after any button tap once its
                // action has been started.
                dialog.dismiss();
            }
        };

        /**
         * Describes one extra button by its label, icon resource and click handler, and holds only
         * these three values.
         */
        public static final class DynamicFun
        {
            public String label;
            public int iconResId;
            public View.OnClickListener clickListener;

            public DynamicFun(String label, int iconResId, View.OnClickListener clickListener)
            {
                this.label = label;
                this.iconResId = iconResId;
                this.clickListener = clickListener;
            }
        }
    }
}
