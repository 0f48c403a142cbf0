/*
 * Base dialog that shares a rendered ranking card as an image. On a share click it draws
 * emoji_layout, with the watermark made visible, into a bitmap. It saves that bitmap as a file in
 * a tmp folder unless the file already exists, then hands the path and shareMessage to ShareHelper
 * for the app tied to the clicked button. bindShareButtons shows up to four buttons whose apps
 * accept an image, plus a more button, or a plain share button when none qualify. Subclasses set
 * shareFileName and shareMessage and may replace both statistic ids, and shareCallback toasts on
 * failure and dismisses the dialog on success.
 */
package com.baidu.simeji.ranking.view.container;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.ShareHelper;
import com.zalbetia.R;

import java.io.File;

public abstract class AbstractShareRankingFragment extends NoTitleDialogFragment {
    /**
     * Order matters: bindShareButtons pairs each package with the button id at the same index in
     * its own array, and earlier packages take the four visible slots first.
     */
    private static final String[] sharePackages = new String[]{"com.facebook.katana", "com.facebook.orca", "com.whatsapp", "com.twitter.android", "com.snapchat.android", "com.instagram.android", "kik.android", "com.skype.raider", "com.skype.polaris"};
    protected String shareMessage;
    protected String shareFileName;
    private String sharePath;
    protected int clickStatId = 200372;
    protected int shareStatId = 200420;
    /**
     * A failure is recorded under shareStatId with its reason and toasted while attached; a
     * success dismisses the dialog.
     */
    private ShareListener shareCallback = new ShareListener() {
     @Override
     public void onShareFailed(String reason) {
       StatisticUtil.recordValue(shareStatId, reason);
       if(AbstractShareRankingFragment.this.getActivity() != null) {
         Toast.makeText(AbstractShareRankingFragment.this.getActivity(), R.string.gallery_share_no_app, Toast.LENGTH_SHORT).show();
       }
     }

     @Override
     public void onShared() {
       dismissDialog(true);
     }
   };
    protected View.OnClickListener shareClickListener = new View.OnClickListener() {
     @Override
     public void onClick(View view) {
       // The path depends only on shareFileName, so an existing file with that name is reused and
       // the card is not drawn again.
       sharePath = ExternalStrageUtil.getExternalFilesDir(getAppContext(), "tmp") + File.separator + shareFileName;
       if(!FileUtils.checkFileExist(sharePath)) {
         ViewGroup emojiLayout = ((ViewGroup)getView().findViewById(R.id.emoji_layout));
         View watermark = getView().findViewById(R.id.watermark);
         // The watermark is visible only while the drawing cache is taken, and is hidden again
         // afterwards.
         watermark.setVisibility(View.VISIBLE);
         emojiLayout.setDrawingCacheEnabled(true);
         emojiLayout.setDrawingCacheQuality(1048576);
         Bitmap bitmap = emojiLayout.getDrawingCache();
         // If saving to external storage fails, the image goes to the app's internal tmp folder
         // and sharePath points there; a null bitmap saves nothing.
         if(bitmap != null && !ImageUtil.saveBitmap(bitmap, sharePath)) {
           sharePath = ExternalStrageUtil.getFilesDir(getAppContext(), "tmp") + File.separator + shareFileName;
           ImageUtil.saveBitmapAt(bitmap, sharePath);
         }

         emojiLayout.destroyDrawingCache();
         watermark.setVisibility(View.INVISIBLE);
       }

       // Checked after the file is written, so a detached dialog still leaves the image on disk
       // but shares nothing.
       if(AbstractShareRankingFragment.this.getActivity() == null) {
         return;
       }

       int buttonId = view.getId();
       // The extra id is recorded only while clickStatId keeps its default value.
       if(clickStatId == 200372) {
         StatisticUtil.recordId(100045);
       }

       switch(buttonId) {
         case R.id.share_fab_messenger: {
           StatisticUtil.recordValue(clickStatId, "messenger");
           ShareHelper.shareFileFromSource(getAppContext(), "com.facebook.orca", sharePath, shareMessage, "ranking_quiz", shareCallback);
           break;
         }
         // The more and share buttons both use the PACKAGE_MORE target and differ only in the
         // statistic value.
         case R.id.share_fab_more: {
           StatisticUtil.recordValue(clickStatId, "more");
           ShareHelper.shareFile(getAppContext(), "PACKAGE_MORE", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_share: {
           StatisticUtil.recordValue(clickStatId, "share");
           ShareHelper.shareFile(getAppContext(), "PACKAGE_MORE", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_whatsapp: {
           StatisticUtil.recordValue(clickStatId, "whatsapp");
           ShareHelper.shareFile(getAppContext(), "com.whatsapp", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_twitter: {
           StatisticUtil.recordValue(clickStatId, "twitter");
           ShareHelper.shareFile(getAppContext(), "com.twitter.android", sharePath, shareMessage, shareCallback);
           break;
         }
         // Both Skype packages record the same value, skype.
         case R.id.share_fab_skype_raider: {
           StatisticUtil.recordValue(clickStatId, "skype");
           ShareHelper.shareFile(getAppContext(), "com.skype.raider", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_snapchat: {
           StatisticUtil.recordValue(clickStatId, "snapchat");
           ShareHelper.shareFile(getAppContext(), "com.snapchat.android", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_skype_polaris: {
           StatisticUtil.recordValue(clickStatId, "skype");
           ShareHelper.shareFile(getAppContext(), "com.skype.polaris", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_kik: {
           StatisticUtil.recordValue(clickStatId, "kik");
           ShareHelper.shareFile(getAppContext(), "kik.android", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_fb: {
           StatisticUtil.recordValue(clickStatId, "facebook");
           ShareHelper.shareFile(getAppContext(), "com.facebook.katana", sharePath, shareMessage, shareCallback);
           break;
         }
         case R.id.share_fab_instagram: {
           StatisticUtil.recordValue(clickStatId, "instagram");
           ShareHelper.shareFile(getAppContext(), "com.instagram.android", sharePath, shareMessage, shareCallback);
         }
       }
     }
};

    public final Context getAppContext() {
      // Returns the activity itself while attached, not its application context, and App's
      // application context otherwise.
      if(getActivity() != null) {
        return getActivity();
      }
      return App.getInstance().getApplicationContext();
    }

    protected static void bindShareButtons(View view, View.OnClickListener clickListener) {
      Context contentView = view.getContext();
      // These ids line up by index with sharePackages; index 0 is the Facebook button, which pairs
      // with com.facebook.katana.
      int[] resIds = new int[]{R.id.share_fab_fb, R.id.share_fab_messenger, R.id.share_fab_whatsapp, R.id.share_fab_twitter, R.id.share_fab_snapchat, R.id.share_fab_instagram, R.id.share_fab_kik, R.id.share_fab_skype_raider, R.id.share_fab_skype_polaris};
      ImageView[] res = new ImageView[resIds.length];
      int num = 0;
      int index = 0;
  
      while(index < resIds.length) {
        res[index] = ((ImageView)view.findViewById(resIds[index]));
        ++index;
      }
  
      // show at most four installed share targets
      for(index = 0; index < sharePackages.length; ++index) {
        // Example: if only WhatsApp and Kik resolve, two buttons show after all nine packages are
        // visited; if five resolve, the fifth stays hidden.
        if(num >= 4) {
          break;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(sharePackages[index]);
        if(intent.resolveActivity(contentView.getPackageManager()) != null) {
          res[index].setVisibility(View.VISIBLE);
          res[index].setOnClickListener(clickListener);
  
          ++num;
        }
      }
  
      View moreView = view.findViewById(R.id.share_fab_more);
      View shareView = view.findViewById(R.id.share_fab_share);
      // When any target is shown, the more button is added for the rest; when none is, only the
      // plain share button appears.
      if(num > 0) {
       moreView.setVisibility(View.VISIBLE);
        moreView.setOnClickListener(clickListener);
        return;
      }
  
      shareView.setVisibility(View.VISIBLE);
      shareView.setOnClickListener(clickListener);
  }
}
