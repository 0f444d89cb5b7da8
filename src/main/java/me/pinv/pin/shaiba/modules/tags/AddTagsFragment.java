/*
 * Lets the user pick tags for a post, then publishes a new post, saves an edit to an existing one,
 * or returns the tags to the caller. The tag list lives as a "#a #b" string in the text view, and
 * the colored chips in the chosen-tags layout are kept beside it. onCreate reads the arguments,
 * onCreateView binds the views, and onActivityCreated attaches the listeners and starts loading
 * the hot tags. The hot tags fill simpleTags, which generated chip colors depend on. The edit path
 * zips local images, builds a multipart form of text parts, an order JSON and the tags, posts it,
 * and stores the returned product.
 */
package me.pinv.pin.shaiba.modules.tags;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.net.HttpClientUtil;
import me.pinv.pin.netapi.ResouceUploadResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.network.tag.TagListResult;
import me.pinv.pin.network.tag.Tags;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.service.CreationPublishService;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.friends.DraftItem;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.tags.widget.ChosenTagsLayout;
import me.pinv.pin.shaiba.modules.tags.widget.TagInputEditText;
import me.pinv.pin.shaiba.modules.tags.widget.TagsCrowsView;
import me.pinv.pin.shaiba.modules.tags.widget.TagsTextView;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.FeedDraftStorage;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.utils.TagUtils;
import me.pinv.pin.widget.font.FontTextView;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTagsFragment extends BaseUIFragment {

    private String mArgsTitle;

    private ArrayList<ICellItem> mArgsCellItems;

    private Product mArgsArticle;

    /**
     * Initial tag text without the leading space; stays null when no tags were passed in.
     */
    private String mArgumentTags;

    private ListView mListView;

    private TagsCrowsView mHotTagsCrowdLayout;

    private ChosenTagsLayout mChosenTagsLayout;

    private TagInputEditText mTagInputEditText;

    private FontTextView mAddTagView;

    private TagsTextView mTagsTextView;

    /**
     * When present, the draft gets vendorType 1 and this record's JSON as vendorInfo; otherwise
     * vendorType 0 and no vendor info.
     */
    private PurchaseInputRecord mPurchaseInputRecord;

    private View mContentLayout;

    /**
     * Hot tags from the default-tags request; null until that request succeeds. They give colors
     * to typed tags and the Tag objects used when a hot tag is clicked.
     */
    private List<Tag> simpleTags;

    /**
     * Holds "PUBLISH_NEW", "PUBLISH_EDIT" or neither, and picks what the finish button does.
     */
    private String newOrEdit;

    /**
     * Reseeded on every color pick, so the value it gives depends only on the tag name.
     */
    private Random random = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, since every read below goes
        // through it.
        Bundle args = getArguments();
        mArgsTitle = args.getString("extra_title");
        // Unchecked cast: the extra must hold a list of cells, which the cover, zip, text-part and
        // order steps all walk.
        mArgsCellItems = (ArrayList<ICellItem>) args.getSerializable("extra_cell_items");
        mArgsArticle = (Product) args.getSerializable("extra_article");
        newOrEdit = args.getString("PUBLISH_NEW_OR_EDIT");
        mPurchaseInputRecord = (PurchaseInputRecord) args.getSerializable("extra_purchase");
        // When editing, the article's tag names are flattened into one string for the initial
        // text. Otherwise the tags passed in start it: a list of names, or the "#a #b" string of
        // the step-2 screens. With neither, the text view starts as a single space.
        if (mArgsArticle != null && mArgsArticle.simpleTags != null) {
            List<String> tagStr = new ArrayList<String>();
            for (Tag tag : mArgsArticle.simpleTags) {
                tagStr.add(tag.name);
            }

            mArgumentTags = TagUtils.transferToString(tagStr);
        } else if (args.get("extra_tags") instanceof String) {
            mArgumentTags = args.getString("extra_tags");
        } else if (args.get("extra_tags") != null) {
            mArgumentTags = TagUtils.transferToString(args.getStringArrayList("extra_tags"));
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_addtags, container, false);
        mContentLayout = root.findViewById(R.id.layout_content);


        mListView = (ListView) root.findViewById(R.id.listview);
        mTagInputEditText = (TagInputEditText) root.findViewById(R.id.edittext);
        mAddTagView = (FontTextView) root.findViewById(R.id.btn_add_tag);
        mTagsTextView = (TagsTextView) root.findViewById(R.id.text_added_tag);
        mHotTagsCrowdLayout = (TagsCrowsView) root.findViewById(R.id.layout_hot_tags);
        mChosenTagsLayout = (ChosenTagsLayout) root.findViewById(R.id.layout_chosen_tags);

        // The text always starts with a space, and every reader trims it before use.
        if (!TextUtils.isEmpty(mArgumentTags)) {
            mTagsTextView.setText(" " + mArgumentTags);
        } else {
            mTagsTextView.setText(" ");
        }

        // Greys the add button while the input is empty and turns it red once there is text; a
        // second watcher added later also runs on each change.
        mTagInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tagText = s.toString();
                if (TextUtils.isEmpty(tagText)) {
                    mAddTagView.setTextColor(getResources().getColor(R.color.black_light));
                } else {
                    mAddTagView.setTextColor(getResources().getColor(R.color.pin_red_pressed));
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is only non-null once the view exists, so listeners are attached here rather
        // than in onCreate.
        addViewsListener();
        doLoadHotTagsTask();
    }

    private void addViewsListener() {
        // Cancel closes the screen without setting a result.
        getView().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        getView().findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "PUBLISH_NEW" goes through the draft and publish service, "PUBLISH_EDIT" uploads
                // directly, and without either the tags go back to the caller (the step-2 screens).
                if ("PUBLISH_NEW".equals(newOrEdit)) {
                    doPublishClick(v);
                } else if ("PUBLISH_EDIT".equals(newOrEdit)) {
                    doEditPublish(v);
                } else {
                    doOkClick(v);
                }
            }
        });

        mAddTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputTag = mTagInputEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(inputTag)) {
                    String exist = mTagsTextView.getText().toString().trim();
                    // This is a substring test, not a whole-tag test: with "#apple" already added,
                    // typing "app" is also rejected.
                    if (exist.contains(inputTag)) {
                        Toast.makeText(mContext, "不能添加一样的标签哦", Toast.LENGTH_LONG).show();
                        mTagInputEditText.setText("");
                    } else {
                        // For example, text "#a" plus input "b" becomes "#a #b".
                        mTagsTextView.setText(exist + " #" + inputTag);
                        mTagInputEditText.setText("");

                        // Refreshes the hot-tag cloud with tags related to the one just added.
                        doQueryReleventTagsTask(inputTag);
                        // 此时，将动态生成一个Tag信息
                        Tag tag = genSimpleTagWithExistColors(inputTag);
                        mChosenTagsLayout.addTagWithColor(tag);
                    }

                }

            }
        });

        mHotTagsCrowdLayout.setOnItemClickListener(new TagsCrowsView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String tag) {
                String rawTag = "#" + tag;
                String exist = mTagsTextView.getText().toString().trim();
                // Clicking a hot tag toggles it: an existing "#tag" is cut out of the string,
                // otherwise it is appended after a space. A tag ends at a space, a '#' or the end.
                String rawTagPattern = wholeTagRegex(tag);
                if (Pattern.compile(rawTagPattern).matcher(exist).find()) {
                    // Removes every whole match but leaves the surrounding spaces, e.g. clicking
                    // "b" in "#a #b #c" gives "#a  #c"; later trims keep this harmless.
                    exist = exist.replaceAll(rawTagPattern, "");
                    mTagsTextView.setText(exist);
                } else {
                    mTagsTextView.setText(exist + " " + rawTag);
                }

                // Runs whether the tag was added or removed, so the cloud shows tags related to
                // the last one clicked.
                doQueryReleventTagsTask(tag);
                // The chip is built from the loaded Tag with the same name, so it keeps the
                // server's color; nothing is added if no name matches.
                for (Tag tag1 : simpleTags) {
                    if (tag1.name.equals(tag)) {
                        mChosenTagsLayout.addTagWithColor(tag1);
                        break;
                    }
                }
            }
        });

        mChosenTagsLayout.setOnItemClickListener(new ChosenTagsLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String selectedTag) {
                // A chip click drops the chip and removes the same whole tag from the string, so
                // the two stay in step.
                mChosenTagsLayout.removeViewWithTag(v, selectedTag);
                String stringFullName = mTagsTextView.getText().toString();
                mTagsTextView.setText(stringFullName.replaceAll(wholeTagRegex(selectedTag), ""));
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A suggestion only fills the input with the cursor at the end; the user still
                // presses add. Setting the text fires the watchers again.
                String selectedTag = (String) parent.getItemAtPosition(position);
                mTagInputEditText.setText(selectedTag);
                mTagInputEditText.setSelection(selectedTag.length());
            }
        });

        mTagInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                Logger.d(TAG + " afterTextChanged text:" + text);
                // An empty input hides the suggestion list; any other edit sends one
                // associative-tag request.
                if (TextUtils.isEmpty(text)) {
                    mListView.setVisibility(View.GONE);
                } else {
                    doQueryAssociativeTagsTask(text);
                }
            }
        });
    }

    // Picks a color of a loaded tag, seeded by the name so the same name gets the same color
    private Tag genSimpleTagWithExistColors(String title) {
        // Needs simpleTags loaded and non-empty; a size of zero would divide by zero in the modulo
        // below.
        int size = simpleTags.size();
        random.setSeed(title.hashCode());
        // nextInt() covers the full int range, so the remainder can be negative; for example, with
        // size 15 a value of -37 gives -7, which is flipped to index 7.
        int offset = random.nextInt() % size;
        if (offset < 0) {
            offset = offset * -1;
        }
        // Generated tags get id 0; only the color comes from the loaded set.
        return new Tag(0, title, simpleTags.get(offset).color);
    }

    /**
     * Posts the user id and tag to the relevant-tags endpoint for the current account. On success
     * a non-empty result replaces the hot-tag cloud. simpleTags is not changed, so colors still
     * come from the default set.
     */
    private void doQueryReleventTagsTask(String searchTag) {
        Logger.d(TAG + " doQueryReleventTagsTask key:" + searchTag);
        String url = String.format("https://api.example/ypw/product/getRelevantTags.json?phone=%s", getCurrentOptAccount());
        HashMap<String, String> map = Maps.newHashMap();
        map.put("userId", ConfigSet.getString("userid"));
        map.put("tag", searchTag);

        uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
            }

            @Override
            public void onHttpRequestSuccess(Object object) {
                Logger.d(TAG + " onHttpRequestSuccess " + object);
                Tags res = (Tags) object;
                if (res != null && res.simpleTags != null) {
                    List result = res.simpleTags;
                    // A null or empty result leaves the current cloud as it is.
                    if (result == null || result.size() <= 0) {

                    } else {
                        mHotTagsCrowdLayout.setDefaultTags(result);
                    }
                }
            }

            @Override
            public void onHttpRequestFailed(String failCode, String msg, Object data) {
                Logger.d(TAG + " doQueryReleventTagsTask onHttpRequestFailed " + failCode);
            }
        }, TagListResult.class);
    }

    /**
     * Posts the partial input to the associative-tags endpoint and shows the matches in the list
     * below the input.
     */
    private void doQueryAssociativeTagsTask(String searchTag) {
        Logger.d(TAG + " doQueryAssociativeTagsTask key:" + searchTag);
        String url = String.format("https://api.example/ypw/product/getAssociativeTags.json?phone=%s", getCurrentOptAccount());
        HashMap<String, String> map = Maps.newHashMap();
        map.put("userId", ConfigSet.getString("userid"));
        map.put("tag", searchTag);

        uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
            }

            @Override
            public void onHttpRequestSuccess(Object object) {
                Logger.d(TAG + " onHttpRequestSuccess " + object);
                Tags res = (Tags) object;
                if (res == null) {
                    return;
                }

                java.util.List<Tag> tags = res.simpleTags;
                // An empty result returns without hiding the list, so earlier suggestions stay
                // visible.
                if (tags == null || tags.isEmpty()) {
                    return;
                }

                mListView.setVisibility(View.VISIBLE);
                // A new adapter is set on each result instead of updating the old one.
                mListView.setAdapter(new TagSearchAdapter(AddTagsFragment.this, tags));
            }

            @Override
            public void onHttpRequestFailed(String failCode, String msg, Object data) {
                Logger.d(TAG + " doQueryReleventTagsTask onHttpRequestFailed " + failCode);
            }
        }, TagListResult.class);
    }

    @Deprecated
    private void doOkClick(View v) {
        String tags = mTagsTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(tags)) {
            Intent intent = new Intent();
            intent.putExtra("tags", tags);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        } else {
            String inputTag = mTagInputEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(inputTag)) {
                Intent intent = new Intent();
                intent.putExtra("tags", "#" + inputTag);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    private void doLoadHotTagsTask() {
        // Asks for 15 default tags with an empty tag filter, while a non-cancelable progress
        // dialog covers the screen until the request succeeds or fails.
        String url = String.format("https://api.example/ypw/product/getDefaultTags.json?phone=%s", getCurrentOptAccount());

        HashMap<String, String> map = Maps.newHashMap();
        map.put("size", "15");
        map.put("tag", "");
        uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {
            SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                dialog = new SbProgressDialog(mContext);
                dialog.setMessage("Loading...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object object) {
                dialog.dismiss();
                Tags res = (Tags) object;
                // simpleTags is set before setTagsString runs, because generated chip colors read
                // it.
                simpleTags = res.simpleTags;
                mHotTagsCrowdLayout.setDefaultTags(res.simpleTags);
                setTagsString();
            }

            @Override
            public void onHttpRequestFailed(String failCode, String msg, Object data) {
                dialog.dismiss();
            }
        }, TagListResult.class);
    }

    /**
     * Adds a chip for each tag of the edited article. A tag keeps its own color when it has one;
     * otherwise it gets a color derived from its name.
     */
    private void setTagsString() {
        if (mArgsArticle == null || mArgsArticle.simpleTags == null) {
            return;
        }

        List<Tag> tags = mArgsArticle.simpleTags;
        if (tags.isEmpty()) {
            return;
        }

        for (Tag tag : tags) {
            if (!TextUtils.isEmpty(tag.color)) {
                mChosenTagsLayout.addTagWithColor(tag);
            } else {
                mChosenTagsLayout.addTagWithColor(genSimpleTagWithExistColors(tag.name));
            }
        }
    }

    /**
     * Needs at least one tag. Builds a draft from the arguments on a background thread, hands it
     * to the publish service, then returns to the main screen.
     */
    private void doPublishClick(final View v) {
        final String tags = mTagsTextView.getText().toString().trim();
        Logger.d(TAG + " doPublishClick tags:" + tags);
        if (TextUtils.isEmpty(tags)) {
            Toast.makeText(mContext, "至少添加一个标签", Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled while the task runs, so a second tap cannot start another
            // publish.
            v.setEnabled(false);
            new AsyncTask<Object, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(Object... params) {

                    DraftItem draftItem = new DraftItem();
                    draftItem.title = mArgsTitle;
                    if (mArgsCellItems != null) {
                        draftItem.mixedContent = CellItemHelp.parse(mArgsCellItems);
                    }
                    draftItem.tags = tags;
                    // vendorType and vendorInfo both follow whether a purchase record was passed
                    // in.
                    draftItem.vendorType = mPurchaseInputRecord == null ? 0 : 1;
                    draftItem.vendorInfo = mPurchaseInputRecord == null ? null : mPurchaseInputRecord.toJsonString();
                    draftItem.coverName = mArgsTitle;
                    draftItem.coverImage = getCoverImage();
                    draftItem.createTime = System.currentTimeMillis();
                    draftItem.updateTime = System.currentTimeMillis();
                    // Only a new post is stored as an in-progress draft, and its row id goes onto
                    // the item; with an article the item keeps its default id.
                    if (mArgsArticle == null) {
                        int id = DraftDao.insertResourceDraft(draftItem, DraftTable.STATE_DOING);
                        draftItem.id = id;
                    }
                    CreationPublishService.publishResources(C.get(), draftItem, mArgsArticle);
                    // The result is not used; onPostExecute navigates the same way whatever the
                    // publish service did.
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    v.setEnabled(true);

                    // The saved feed draft is cleared once the item has been handed to the publish
                    // service.
                    deleteDraftInfo();

                    Intent intent = new Intent(mContext, ShaibaActivity.class);
                    intent.putExtra("extra_tab_index", 3);
                    // CLEAR_TOP with tab index 3 returns to an existing main screen and drops the
                    // screens above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }.execute();
        }
    }

    private void deleteDraftInfo() {
        FeedDraftStorage.deleteDraft();
    }

    /**
     * Returns the url of the first image cell, which may be a local path or an http address, or
     * null when there is no image cell.
     */
    private String getCoverImage() {
        for (ICellItem item : mArgsCellItems) {
            if (item instanceof ImageCellItem) {
                return ((ImageCellItem) item).url;
            }
        }
        return null;
    }

    /**
     * Needs at least one tag. It zips the local images, posts them with the text and tags for the
     * article's productId, and stores the returned product. A toast reports the result.
     */
    private void doEditPublish(final View v) {

        final String tags = mTagsTextView.getText().toString().trim();
        Logger.d(TAG + " doPublishClick tags:" + tags);
        if (TextUtils.isEmpty(tags)) {
            Toast.makeText(mContext, "至少添加一个标签", Toast.LENGTH_SHORT).show();
        } else {

            v.setEnabled(false);
            new AsyncTask<Object, Integer, Boolean>() {
                SbProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = new SbProgressDialog(mContext);
                    progressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    File tempfile = null;
                    try {

                        // Only local images are zipped; http images are already on the server and
                        // are named in the order JSON by their full url.
                        List<String> files = readLocalImages(mArgsCellItems);
                        Logger.d(TAG + " doPublishClick " + files);
                        if (files != null && files.size() > 0) {
                            // With no local images no zip is made, and the upload carries no file
                            // part.
                            tempfile = FileUtils.getRandomImageCache();
                            compressFiles(tempfile, files);
                        }

                        Product upload = doResourceHttpUpload(tags, tempfile == null ? null : tempfile.getAbsolutePath());
                        if (upload != null) {
                            updateProductIfExist(upload);
                            // true only when the server returned a product; an IOException or a
                            // failed response gives false and the failure toast.
                            return true;
                        }
                    } catch (IOException ex) {
                        Logger.w(TAG + " doPublishResourceTask ", ex);
                    } finally {
                        // The temporary zip is deleted on success and failure alike, after the
                        // upload has read it.
                        if (tempfile != null) {
                            tempfile.delete();
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    v.setEnabled(true);
                    progressDialog.dismiss();
                    if (aBoolean != null && aBoolean) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        //发布成功，跳回到shaiba页面
                        Intent intent = new Intent(mContext, ShaibaActivity.class);
                        intent.putExtra("extra_tab_index", 3);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Collects the paths of image cells whose url does not start with "http"; the list must be
     * non-null and each image url non-null.
     */
    private List<String> readLocalImages(List<ICellItem> items) {
        List<String> files = new ArrayList<String>();
        for (ICellItem item : items) {
            if (item instanceof ImageCellItem) {
                ImageCellItem imageCellItem = (ImageCellItem) item;
                String path = imageCellItem.url;
                if (!path.startsWith("http")) {
                    files.add(path);
                }
            }
        }

        return files;
    }

    /**
     * Writes each file as a zip entry named by its base name, the same name getFileName puts in
     * the order JSON, so the server can match them. Two paths with the same file name give a
     * duplicate-entry ZipException, which is an IOException.
     */
    private String compressFiles(File output, List<String> files) throws IOException {
        Logger.d("PublishHelp zipFile filesize:" + (files != null ? files.size() : ""));
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(output));
        byte[] bytes = new byte[4096];


        for (String path : files) {
            File file = new File(path);
            ZipEntry zipEntry = new ZipEntry(file.getName());
            // Declares the uncompressed size of the entry before its data is written.
            zipEntry.setSize(file.length());
            zos.putNextEntry(zipEntry);

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
            int li = 0;
            // Copies in 4096-byte chunks until read returns -1 at the end of the file.
            while ((li = bis.read(bytes)) > 0) {
                zos.write(bytes, 0, li);
            }
            bis.close();
        }
        zos.close();
        return null;
    }

    /**
     * Makes a blocking HTTP call, so it runs only from the background task. It returns the product
     * only when the response is non-null, not marked failed and carries data; otherwise it returns
     * null.
     */
    private Product doResourceHttpUpload(String tags, final String filepath) {
        Logger.v(TAG + " doResourceHttpUpload zippedFile:" + filepath);
        Logger.v(TAG + " doResourceHttpUpload tags:" + tags);



        MultipartEntity multipartEntity = buildMultipartEntity(tags, filepath);
        String url = String.format("https://api.example/ypw/product/advancedShare.json?phone=%s", getCurrentOptAccount());
        ResouceUploadResult.ResouceUploadHttpResult res =
                HttpClientUtil.httpRequest(url, multipartEntity, ResouceUploadResult.ResouceUploadHttpResult.class);

        Product upload = null;
        Logger.v(TAG + " doResourceHttpUpload " + res);
        if (res != null && !res.isFailed() && res.data != null) {
            Logger.v(TAG + " doResourceHttpUpload " + res.data.product);
            upload = res.data.product;
        }
        return upload;
    }

    /**
     * Text cells become parts "text0", "text1"… in cell order, matching the keys in the order
     * JSON. For example, cells [text, image a.jpg, text] give text0 and text1, with order
     * [{"type":"0","key":"text0"},{"type":"1","key":"a.jpg"},{"type":"0","key":"text1"}].
     */
    private MultipartEntity buildMultipartEntity(String tags, String compressedfilepath) {
        MultipartEntity multipartEntity = null;
        try {
            multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Charset charset = Charset.forName("utf-8");
            int i = 0;
            for (ICellItem item : mArgsCellItems) {
                if (item instanceof TextCellItem) {
                    multipartEntity.addPart("text" + i, new StringBody(((TextCellItem) item).text, charset));
                    i++;
                }
            }

            String order = buildOrderParams(mArgsCellItems);
            Logger.v(TAG + " buildMultipartEntity " + order);
            if (!TextUtils.isEmpty(order)) {
                // The order part is skipped when buildOrderParams returned null after a JSON
                // error.
                multipartEntity.addPart("order", new StringBody(order, charset));
            }
            multipartEntity.addPart("userId", new StringBody(C.getUserId(), charset));
            // The edit path needs the article, because its productId names the product to update.
            multipartEntity.addPart("productId", new StringBody(mArgsArticle.productId, charset));
            multipartEntity.addPart("tags", new StringBody(tags, charset));
            if (compressedfilepath != null) {
                // The zip and its fileType marker are only sent when local images were packed.
                multipartEntity.addPart("file", new FileBody(new File(compressedfilepath)));
                multipartEntity.addPart("fileType", new StringBody("zip", charset));
            }

        } catch (UnsupportedEncodingException e) {
            // If the charset is rejected, null is returned in place of a partly built form.
            multipartEntity = null;
        }
        return multipartEntity;
    }

    /**
     * Writes the product returned by the server into the timeline store, so stored copies show the
     * edit.
     */
    private void updateProductIfExist(Product upload) {
        TimelineDao.updateProduct(upload);
    }

    /**
     * Builds a JSON array with one entry per text or image cell, in cell order; type "0" is text
     * and "1" is image. Unknown cells are logged and left out, and a JSON error returns null.
     */
    private String buildOrderParams(List<ICellItem> items) {
        String result = null;
        try {
            JSONArray jSONArray = new JSONArray();
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                JSONObject jSONObject = new JSONObject();
                ICellItem item = items.get(i);
                if (item instanceof TextCellItem) {
                    jSONObject.put("type", "0");
                    jSONObject.put("key", "text" + index);
                    index++;
                    jSONArray.put(jSONObject);
                } else if (item instanceof ImageCellItem) {
                    jSONObject.put("type", "1");
                    jSONObject.put("key", getFileName(((ImageCellItem) item).url));
                    jSONArray.put(jSONObject);
                } else {
                    Logger.w(TAG + " buildOrderParams has unknown Cell " + item);
                }

            }
            result = jSONArray.toString();
        } catch (JSONException ex) {
            Logger.w(TAG + " buildOrderParams ", ex);
        }
        return result;
    }

    /**
     * A local path gives the part after its last '/', e.g. "/sdcard/x/a.jpg" gives "a.jpg"; a path
     * with no '/' comes back whole, since lastIndexOf gives -1. An http url is returned unchanged.
     */
    private String getFileName(String path) {
        if (!path.startsWith("http")) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return path;
    }

    /**
     * Matches "#tag" only as a whole tag: it must end at a space, a '#' or the end of the text.
     */
    private static String wholeTagRegex(String tag) {
        // quote() makes characters such as '.' or '+' in the tag match literally. The lookahead
        // does not consume the separator, so a following space or '#' stays. In "#c++ #c", tag "c"
        // matches only the last tag.
        return Pattern.quote("#" + tag) + "(?=[\\s#]|$)";
    }
}
