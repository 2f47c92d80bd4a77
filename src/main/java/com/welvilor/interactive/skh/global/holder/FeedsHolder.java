/*
 * Binds one feed post to a list row: author name and picture, date, title, post image, an optional
 * play button, like and comment counts, and a delete menu shown only on the user's own posts.
 * setData has to run before any tap, because the click handlers, insertLike and deleteFeed all
 * read the context, feedsItem and activity it stores. A like tap posts to the like endpoint, and
 * the server's reply decides whether the post is now liked or disliked; that state is written back
 * into the FeedsItem and the like label is redrawn. Deleting runs from onClick to selectOption to
 * deleteFeed, which removes the row at the adapter position saved when the menu opened.
 */
package com.welvilor.interactive.skh.global.holder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.FeedsVideoActivity;
import com.welvilor.interactive.skh.global.activity.ImageViewActivity;
import com.welvilor.interactive.skh.global.activity.WebViewActivity;
import com.welvilor.interactive.skh.global.activity.ZoomActivity;
import com.welvilor.interactive.skh.global.dialog.CommentDialog;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.structure.FeedsItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsHolder extends RecyclerViewHolder implements View.OnClickListener {
    /**
     * Frame around the post image; setData hides it when the item has no image URL.
     */
    private FrameLayout layout1;
    private TextView tv_dates, tv_share, tv_comment, tv_title, tv_likes, tv_user_name;
    /**
     * Item from the latest setData; click handlers and both network calls read it when they run,
     * not when they were created.
     */
    private FeedsItem feedsItem;
    Context context;
    private Utility utility;
    View view;
    private ImageView iv_user_pic, iv_feeds_img, iv_feed_dots, iv_play_btn;
    private SessionManager session;
    private String logged_in_user_id;
    private String token;
    /**
     * Like label text, switched between R.string.like and R.string.liked to match the current like
     * state.
     */
    private String feed_id, str_like;
    /**
     * Starts from the item's count on each bind, then takes the server's count after each like or
     * dislike reply.
     */
    private int like_count = 0;
    private RecyclerViewAdapter adapter_feeds;
    /**
     * Adapter position saved when the dots menu opens; deleteFeed removes this index once the
     * server confirms.
     */
    private int position = 0;
    private RelativeLayout rl_play;
    /**
     * Same object as context, cast in setData; deleteFeed uses it to show and dismiss the progress
     * dialog.
     */
    private PermissionActivity activity;

    /**
     * The adapter is kept so the comment dialog can get it and a confirmed delete can remove this
     * row from it.
     */
    public FeedsHolder(View itemView, RecyclerViewAdapter adapter_feeds) {
        super(itemView);
        this.view = itemView;
        str_like = "";
        this.adapter_feeds = adapter_feeds;
        init();
    }

    public void init() {
        utility = new Utility();
        layout1 = (FrameLayout) view.findViewById(R.id.layout1);
        rl_play = (RelativeLayout) view.findViewById(R.id.rl_play);
        tv_dates = (TextView) view.findViewById(R.id.tv_date);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_likes = (TextView) view.findViewById(R.id.tv_likes);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_comment = (TextView) view.findViewById(R.id.tv_comments);
        iv_user_pic = (ImageView) view.findViewById(R.id.iv_user_pic);
        iv_play_btn = (ImageView) view.findViewById(R.id.iv_play_icon);
        tv_user_name = (TextView) view.findViewById(R.id.tv_username);
        iv_feeds_img = (ImageView) view.findViewById(R.id.iv_feeds_img);
        iv_feed_dots = (ImageView) view.findViewById(R.id.iv_feed_dots);
        // Only the dots listener is set once here, because onClick reads position and context when
        // tapped; the other listeners are set again on every bind in setData.
        iv_feed_dots.setOnClickListener(this);
    }

    @Override
    protected void setData(final Context context, Object item) {
        super.setData(context, item);
        if (item instanceof FeedsItem) {
            this.context = context;
            // The cast means the holder must be bound with a context that is a PermissionActivity,
            // or it throws ClassCastException.
            activity = (PermissionActivity) context;
            feedsItem = (FeedsItem) item;
            like_count = feedsItem.likes_count;
            int comment_count = feedsItem.comments_count;
            boolean hasLiked = feedsItem.hasLiked;
            boolean isMyPost = feedsItem.isMyPost;
            feed_id = String.valueOf(feedsItem.id);
            String str_img = feedsItem.img;
            String str_vid = feedsItem.video;

            tv_user_name.setText(feedsItem.userCreated.name);
            tv_dates.setText(feedsItem.date);
            tv_title.setText(feedsItem.title);

            // Only posts flagged as the user's own show the dots menu that leads to delete.
            if (isMyPost) {
                iv_feed_dots.setVisibility(View.VISIBLE);
            } else {
                iv_feed_dots.setVisibility(View.GONE);
            }

            // An empty image URL hides the image frame, and an empty video URL hides the play
            // overlay; both strings must be non-null, since equals is called on them.
            if (str_img.equals("")) {
                layout1.setVisibility(View.GONE);
            } else {
                layout1.setVisibility(View.VISIBLE);
            }

            if (str_vid.equals("")) {
                rl_play.setVisibility(View.GONE);
            } else {
                rl_play.setVisibility(View.VISIBLE);
            }

            // A liked post gets the orange like icon tinted red with a MULTIPLY filter and the
            // "liked" label; otherwise it gets the black icon and the "like" label. The current
            // count goes to the utility in both cases.
            if (hasLiked) {
                str_like = context.getResources().getString(R.string.liked);
                Drawable d = context.getResources().getDrawable(R.mipmap.ic_like_icon_orange);
                d.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY));
                utility.setSelectedTextviewDrawable(context, tv_likes, d, str_like, like_count);
            } else {
                str_like = context.getResources().getString(R.string.like);
                utility.setSelectedTextviewDrawable(context, tv_likes, R.mipmap.ic_like_icon_black, str_like, like_count);
            }
            // Label by count: 0 gives "Comment", 1 gives "Comment (1)", 3 gives "Comments (3)".
            if (comment_count > 0) {
                String str_comment;
                if (comment_count == 1) {
                    str_comment = "Comment (" + feedsItem.comments_count + ")";
                } else {
                    str_comment = "Comments (" + feedsItem.comments_count + ")";
                }
                tv_comment.setText(str_comment);
            } else {
                tv_comment.setText("Comment");
            }
            // The image loads even when its frame is hidden; the placeholder is shown while
            // loading and again if the load fails.
            Glide.with(context).load(feedsItem.img).placeholder(R.drawable.social_default).error(R.drawable.social_default).fitCenter().into(iv_feeds_img);
            Glide.with(context).load(feedsItem.userCreated.profileImg).placeholder(R.mipmap.ic_user_default_image).error(R.mipmap.ic_user_default_image).fitCenter().into(iv_user_pic);


            // The comment dialog gets the feed id, the item and the adapter, so it can work on
            // this post and the list.
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentDialog dialog_comment = new CommentDialog(context, feed_id,
                            feedsItem,
                            adapter_feeds);
                    dialog_comment.show();
                }
            });

            tv_likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One endpoint handles both like and dislike; the server reply decides which
                    // one happened.
                    insertLike(v);
                }
            });

            tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.share(context, feedsItem);
                }
            });
        }

        // This listener is set on every bind, even when the item is not a FeedsItem, and it reads
        // feedsItem and context when tapped. The picture is the shared element, named "profile",
        // in the scene transition.
        iv_user_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String image_url = feedsItem.userCreated.profileImg;
                String username = feedsItem.userCreated.name;
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("name", username);
                intent.putExtra("image_url", image_url);
                Pair<View, String> profile = Pair.create((View) iv_user_pic, "profile");
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, profile);
                context.startActivity(intent, compat.toBundle());
            }
        });

        // Opens the full post image for zooming, with its URL under WebViewActivity.KEY_FILEURL,
        // using the same "profile" transition name.
        iv_feeds_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ZoomActivity.class);
                intent.putExtra(WebViewActivity.KEY_FILEURL, feedsItem.img);
                Pair<View, String> profile = Pair.create((View) iv_feeds_img, "profile");
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, profile);
                context.startActivity(intent, compat.toBundle());

            }
        });

        // The play overlay starts the video screen with the post's video URL under "vid_url".
        rl_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedsVideoActivity.class);
                String video = feedsItem.video;
                intent.putExtra("vid_url", video);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Saves the bitmap into the device's MediaStore images with the title "Title" and returns the
     * Uri parsed from the string that insertImage returns.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Writes the bitmap as a PNG to the public Downloads folder. The file name carries the current
     * time in milliseconds, so each call makes a new file. Returns null if an IOException stops
     * the write.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads folder first if it is missing, so the FileOutputStream can
            // open the file.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void insertLike(final View view) {
        // Session details are read on each tap, so the request uses the token, user id and event
        // id stored at that moment.
        session = new SessionManager(context);
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");
        final String event_id = session.getEventId().get("event_id");

        Map<String, String> map = new HashMap<>();
        map.put("userId", logged_in_user_id);
        map.put("feedId", String.valueOf(feedsItem.id));
        map.put("eventId", event_id);
        // The item is captured here so the reply updates the post that was tapped, even if setData
        // binds a new feedsItem before the reply arrives.
        final FeedsItem likedItem = feedsItem;

        ApiCalling.apiCall(context, Url.INSERT_LIKES, Request.Method.POST, token, map, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String body, String url) {
                if (body != null) {
                    try {
                        JSONObject object = new JSONObject(body);
                        String msg = object.getString("msg");
                        String errorType = object.getString("errorType");
                        String str_count = object.getString("likes_count");
                        // The count is parsed and stored before errorType is checked, so
                        // like_count changes even on a "Danger" reply.
                        like_count = Integer.parseInt(str_count);

                        // On "Success", msg "disliked" clears hasLiked and msg "liked" sets it;
                        // each updates the item's count, redraws the label and plays the blink
                        // animation. Any other msg changes nothing.
                        if (errorType.equalsIgnoreCase("Success")) {
                            if (msg.equals("disliked")) {
                                likedItem.hasLiked = false;
                                likedItem.likes_count = like_count;
                                str_like = context.getResources().getString(R.string.like);
                                utility.setSelectedTextviewDrawable(context, tv_likes, R.mipmap.ic_like_icon_black,
                                        str_like, like_count);

                                Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
                                tv_likes.startAnimation(myFadeInAnimation);

                            } else if (msg.equals("liked")) {
                                likedItem.hasLiked = true;
                                likedItem.likes_count = like_count;
                                str_like = context.getResources().getString(R.string.liked);
                                Drawable d1 = context.getResources().getDrawable(R.mipmap.ic_like_icon_orange);
                                d1.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY));
                                utility.setSelectedTextviewDrawable(context, tv_likes, d1, str_like, like_count);

                                Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
                                tv_likes.startAnimation(myFadeInAnimation);
                            }
                        } else if (errorType.equalsIgnoreCase("Danger")) {
                            Snackbar.showSnackbar(view, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int responseCode, VolleyError error) {
                // Network or HTTP failures go to the error snackbar; the like state and label stay
                // as they were.
                Snackbar.showErrorSnackbar(view, error);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_feed_dots) {
            // The position is saved now, when the menu opens, and used later after the user
            // confirms the delete.
            position = getAdapterPosition();
            // "Delete" is the only item, so it has index 0, which selectOption handles.
            CharSequence[] items = {"Delete"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Select The Action");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectOption(which);
                }
            });
            builder.show();
        }
    }

    private void selectOption(int which) {
        switch (which) {
            case 0:
                // The confirm button's listener is replaced so the delete runs only after
                // confirmation. The dialog stays open until the server reports success.
                final DialogMessage dialogMessage = new DialogMessage(context, "Are you sure you want to delete this feed?", true);
                dialogMessage.bt_done.setText(R.string.lbl_feed_delete);
                dialogMessage.show();
                dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFeed(dialogMessage);
                    }
                });
                break;
        }
    }

    private void deleteFeed(final DialogMessage dialogMessage) {
        session = new SessionManager(context);
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");
        String feedId = String.valueOf(feedsItem.id);

        Map<String, String> map = new HashMap<>();
        map.put("userId", logged_in_user_id);
        map.put("feedId", feedId);
        // The progress dialog shows before the request; both onSuccess and onError dismiss it.
        activity.showProgressDialog();
        ApiCalling.apiCall(context, Url.DELETE_FEEDS, Request.Method.POST, token, map, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String body, String url) {
                activity.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(body);
                    String message = object.getString("msg");
                    String errorType = object.getString("errorType");
                    if (errorType.equalsIgnoreCase("Success")) {
                        // Removes the row at the saved position, then notifyDataSetChanged redraws
                        // the whole list.
                        adapter_feeds.deleteItem(position);
                        adapter_feeds.notifyDataSetChanged();
                        dialogMessage.dismiss();
                    } else {
                        // A non-success reply shows the server's message in a toast and leaves the
                        // confirm dialog open.
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks "msg" or "errorType", is only
                    // printed; the row stays and the dialog stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int responseCode, VolleyError error) {
                activity.dismissProgressDialog();
                Utility.showErrorToast(context, error);
            }
        });
    }
}
