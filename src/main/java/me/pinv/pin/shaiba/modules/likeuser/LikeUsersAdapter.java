/*
 * Binds the users who liked a product to list rows, each showing a portrait, a display name and a
 * formatted time. Tapping the portrait opens that user's PersonalActivity. The adapter holds the
 * list by reference, so the owner can append to it and then call notifyDataSetChanged to refresh
 * the rows. Each row keeps a Holder in its view tag so recycled rows reuse it.
 */
package me.pinv.pin.shaiba.modules.likeuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.shaiba.modules.likeuser.network.LikeUsersResult;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.utils.TimeUtil;

public class LikeUsersAdapter extends BaseAdapter {
   /**
    * This is the caller's own list instance, kept without copying, so getCount always reads its
    * current size.
    */
   private List<LikeUsersResult> mLikeUsers;
   private Context mContext;

   public LikeUsersAdapter(Context context, List<LikeUsersResult> likeUsers) {
      mContext = context;
      mLikeUsers = likeUsers;
   }

   @Override
   public int getCount() {
      return mLikeUsers.size();
   }

   @Override
   public Object getItem(int i) {
      return mLikeUsers.get(i);
   }

   @Override
   public long getItemId(int i) {
      // The position doubles as the id, so an id changes whenever the list changes.
      return i;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup viewGroup) {
      Holder holder = null;
      // A new row is inflated once and its Holder is cached in the tag, so findViewById runs only
      // on inflation and recycled rows reuse the cached Holder.
      if (convertView == null) {
         convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_likeuser, viewGroup,
               false);
         holder = new Holder(convertView);
         convertView.setTag(holder);
      } else {
         holder = (Holder) convertView.getTag();
      }

      final LikeUsersResult userInfo = mLikeUsers.get(position);

      ImageLoader.getInstance().displayImage(
            userInfo.headImage,
            holder.portraitImageView,
            ImageLoaderContants.getPortraitDisplayImageOptions(),
            ImageLoaderContants.getAnimateFirstListener());
      holder.nicknameTextView.setText(ContactUtils.getDisplayName(userInfo.extraId, userInfo.nick));
      holder.timestamp.setText(TimeUtil.getFormatDateTimeStr(userInfo.opUpdateTime, mContext));
      if (userInfo.degree > 0) {
      }

      // The listener is set again on every bind, so a recycled row opens the user now at its
      // position, which the final userInfo captures.
      holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(mContext, PersonalActivity.class);
            intent.putExtra("extra_user_id", userInfo.userId);
            mContext.startActivity(intent);
         }
      });
      return convertView;
   }

   /**
    * Builds the text "体验家" + degree + "级" and colours only the degree, starting the span after the
    * three leading characters. For degree "12" the text has six characters and the span covers
    * indices 3 to 5 (end exclusive), which is the "12".
    */
   private CharSequence buildText(String degree) {
      String textString = "体验家" + degree + "级";
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textString);
      ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFBA00"));
      spannableStringBuilder.setSpan(foregroundColorSpan, 3, ("体验家" + degree).length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      return spannableStringBuilder;
   }

   //=============================================================================================
   // UI Holder
   //=============================================================================================

   static class Holder {
      public ImageView portraitImageView;
      public TextView nicknameTextView;
      public TextView relationTextView;
      public TextView timestamp;

      /**
       * Looks up the row's four child views once, when the row is inflated.
       */
      Holder(View view) {
         portraitImageView = (ImageView) view.findViewById(R.id.image_portrait);
         nicknameTextView = (TextView) view.findViewById(R.id.text_nickname);
         relationTextView = (TextView) view.findViewById(R.id.text_relation);
         timestamp = (TextView) view.findViewById(R.id.text_timestamp);
      }
   }
}
