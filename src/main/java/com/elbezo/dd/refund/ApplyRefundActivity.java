/*
 * Collects a refund request for one order item (goods state, reason, quantity, a free-text note
 * and photos) and posts it to the server. On creation it reads the order detail id and product
 * name from the intent extras, then fetches the refund options that fill the state list, the two
 * reason lists and the maximum quantity. Tapping a picker before that data arrives sets a pending
 * flag and fetches again, so the popup opens when the response lands. Photos are picked through
 * CameraActivity, uploaded one at a time, and tracked in two index-aligned lists. Submitting
 * validates the fields, sends the request and, on success, opens a follow-up screen; an OK result
 * from that screen closes this one with RESULT_OK.
 */
package com.elbezo.dd.refund;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.analytics.agent.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.cache.FileCache;
import com.elbezo.dd.callback.ItemDeleteListener;
import com.elbezo.dd.http.FileUploadRequest;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolPhotoResultMsg;
import com.elbezo.dd.http.protocols.ProtocolRefund_Status;
import com.elbezo.dd.http.protocols.ProtocolResultMsgSubmitRufundInfo;
import com.elbezo.dd.http.protocols.UploadEntivity;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.BitmapUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.CameraActivity;
import com.elbezo.dd.view.adapter.PhotoGridAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.MyGridView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.CompanyPopupWindow;
import com.elbezo.dd.widget.OnViewClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the form views, item-click listener for the photo grid, and
 * delete listener handed to PhotoGridAdapter, so removals come back through click(View).
 */
public class ApplyRefundActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemDeleteListener {

    /**
     * Set to true by noteTextWatcher after every change to the note text.
     */
    protected boolean noteEdited;
    /**
     * The state and reason fields act as click targets that open popups; their text is written
     * only from popup selections or cleared when the state changes.
     */
    private EditText goodsStateEdit, goodsReasonEdit, refundNumEdit;
    private MyGridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private EditText noteInput;
    private TextView goodsRefundView, inputCountView;
    private RelativeLayout autographInput;
    private Button submitButton;
    private ImageView backImage;

    /**
     * Built over goodsStateLabels and reasonLabels; the code refills those same list objects in
     * place, and after refilling reasonLabels it calls init() on the reason popup again.
     */
    private CompanyPopupWindow goodsStatePopup, goodsReasonPopup;

    /**
     * Parsed in onCreate from the counter text that setupViews sets to "200", so it starts at 200.
     */
    private int remainingChars;

    /**
     * A new dialog is built on every showPhotoDialog call; it is dismissed by its cancel button,
     * by onActivityResult when an image path comes back, and by a successful upload.
     */
    private Dialog photoDialog;
    private InputMethodManager inputMethodManager;

    private DDApplication app;
    private RequestQueue requestQueue;

    /**
     * Backs the photo grid. It stays index-aligned with pictureUrls: uploads append to both, and
     * click(View) removes the same index from both.
     */
    private List<UploadEntivity> uploadedImages = new ArrayList<UploadEntivity>();
    private FileUploadRequest<ProtocolPhotoResultMsg> uploadRequest;
    private String productName;
    private InputMethodManager keyboardManager;

    /**
     * Filled in the load handler as [getGoodsStatuY(), getGoodsStatuN()], so state popup position
     * 0 is the Y entry and position 1 is the N entry.
     */
    List<ProtocolRefund_Status.RefundApplyDto> goodsStatusDtos = new ArrayList<ProtocolRefund_Status.RefundApplyDto>();
    /**
     * noReasonItems comes from the N status list and yesReasonItems from the Y status list. Which
     * one feeds the reason popup depends on selectedGoodsStatus: "2" picks yesReasonItems,
     * anything else picks noReasonItems.
     */
    List<ProtocolRefund_Status.RefundApplyDto.RefundApply> noReasonItems = new ArrayList<ProtocolRefund_Status.RefundApplyDto.RefundApply>();
    List<ProtocolRefund_Status.RefundApplyDto.RefundApply> yesReasonItems = new ArrayList<ProtocolRefund_Status.RefundApplyDto.RefundApply>();

    List<String> goodsStateLabels = new ArrayList<String>();
    List<String> reasonLabels = new ArrayList<String>();

    /**
     * Server icon values of the uploaded photos. On submit they are joined into one
     * comma-separated string.
     */
    List<String> pictureUrls = new ArrayList<String>();

    private Map<String, String> extraParams = new HashMap<String, String>();

    /**
     * Set when a picker is tapped before its labels exist. Once set, each later successful load
     * opens that popup if its list is non-empty.
     */
    private boolean pendingStateQuery = false;
    private boolean pendingReasonQuery = false;

    /**
     * Starts as "" so the equals("1")/equals("2") checks never see null. selectedReasonId starts
     * as null and is reset to null whenever the state changes, so submit requires a reason picked
     * after the latest state.
     */
    private String selectedGoodsStatus = "";
    private String refundNote = "";
    /**
     * Stays "" until the options load succeeds. The quantity watcher skips its comparison while it
     * is empty, and submit parses it as the upper bound.
     */
    private String maxRefundAmount = "";
    private String orderDetailId = "";
    private String intentOrderDetailId = "";
    private String selectedReasonId;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applyrefund);
        app = (DDApplication) getApplication();
        keyboardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        requestQueue = RequestManager.getInstance(this).getRequestQueue();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getExtras() returns null when the intent has no extras. The resulting exception is
        // caught, orderDetailId keeps its "" default and productName stays null.
        try {
            Bundle bundle = this.getIntent().getExtras();
            intentOrderDetailId = bundle.getString("orderdetailid", "");
            orderDetailId = bundle.getString("orderdetailid", "");
            productName = bundle.getString("productName", "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Keeps the keyboard hidden when the screen opens and resizes the window when it does
        // appear.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // bindViews must run first: setupViews and the counter parse below both dereference the
        // views it looks up.
        bindViews();

        setupViews();

        // Reads the "200" that setupViews just wrote. Done after setupViews, so the value doesn't
        // depend on the layout's initial text.
        remainingChars = Integer.parseInt(((TextView) inputCountView).getText().toString());

        showLoading();
        // The first options fetch. setupPopups below builds the popups over lists that are still
        // empty; the response fills them later on the main thread.
        loadRefundInfo(app.getToken(), app.getUid(), orderDetailId);

        setupPopups();
    }

    private void bindViews() {
        goodsStateEdit = (EditText) findViewById(R.id.goods_state);
        goodsReasonEdit = (EditText) findViewById(R.id.goods_reason);
        refundNumEdit = (EditText) findViewById(R.id.num_refund);
        photoGrid = (MyGridView) findViewById(R.id.gridview);
        // A transparent selector removes the grid's press highlight on photo cells.
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        noteInput = (EditText) findViewById(R.id.input_et);
        goodsRefundView = (TextView) findViewById(R.id.goods_refund);
        inputCountView = (TextView) findViewById(R.id.input_count);
        backImage = (ImageView) findViewById(R.id.back);
        submitButton = (Button) findViewById(R.id.submit_refund_info);
        autographInput = (RelativeLayout) findViewById(R.id.autograph_input);

        noteInput.addTextChangedListener(noteTextWatcher);
        // The note gets the length limiter; the quantity field gets the over-maximum warning.
        refundNumEdit.addTextChangedListener(countTextWatcher);

    }

    private void setupViews() {
        inputCountView.setText("200");
        submitButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        autographInput.setOnClickListener(this);

        goodsStateEdit.setOnClickListener(this);
        goodsReasonEdit.setOnClickListener(this);

        // Passes this activity as the delete listener, so removing a photo cell calls click(View)
        // here.
        photoAdapter = new PhotoGridAdapter(this, uploadedImages, this);
        photoGrid.setOnItemClickListener(this);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();
        // With no "productName" extra this sets null, which a TextView shows as empty.
        goodsRefundView.setText(productName);

    }

    private void setupPopups() {
        goodsStatePopup = new CompanyPopupWindow(this, goodsStateLabels);
        goodsReasonPopup = new CompanyPopupWindow(this, reasonLabels);

        // Picking a state stores its key and clears both the stored reason id and the reason text,
        // because the reason list depends on the state.
        goodsStatePopup.setOnItemSelectedListener(new CompanyPopupWindow.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                try {
                    // position indexes goodsStatusDtos and goodsStateLabels alike, since the load
                    // handler fills both in the same order. An out-of-range index is caught and
                    // printed.
                    selectedGoodsStatus = goodsStatusDtos.get(position).getKey();
                    selectedReasonId = null;
                    goodsStateEdit.setText(goodsStateLabels.get(position));
                    goodsReasonEdit.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        goodsReasonPopup.setOnItemSelectedListener(new CompanyPopupWindow.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {

                try {
                    // Example: with state key "1", position 2 takes the key of noReasonItems[2].
                    // With any key other than "1" or "2", selectedReasonId keeps its previous
                    // value while the text still changes.
                    if (selectedGoodsStatus.equals("1")) {
                        selectedReasonId = noReasonItems.get(position).getKey();
                    } else if (selectedGoodsStatus.equals("2")) {
                        selectedReasonId = yesReasonItems.get(position).getKey();
                    }
                    goodsReasonEdit.setText(reasonLabels.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // init() is called after the listeners are set, while the label lists may still be empty.
        goodsStatePopup.init();
        goodsReasonPopup.init();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                keyboardManager.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                exit();
                break;


            // Opens the state popup only when labels exist. Otherwise it marks the request pending
            // and refetches, and the response handler opens the popup.
            case R.id.goods_state:
                inputMethodManager.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                if (app != null) {
                    if (goodsStateLabels.size() > 0) {
                        showStatusPopup();

                    } else {
                        pendingStateQuery = true;
                        showLoading();
                        loadRefundInfo(app.getToken(), app.getUid(), orderDetailId);
                    }
                }

                break;

            case R.id.goods_reason:
                // Rebuilds the reason labels on every tap from the list that matches the current
                // state. With no state chosen yet (""), the N-status reasons are shown.
                reasonLabels.clear();
                inputMethodManager.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                if (app != null) {
                    if (this.selectedGoodsStatus.equals("2")) {
                        for (int i = 0; i < yesReasonItems.size(); i++) {
                            reasonLabels.add(yesReasonItems.get(i).getValue());
                        }
                    } else {
                        for (int i = 0; i < noReasonItems.size(); i++) {
                            reasonLabels.add(noReasonItems.get(i).getValue());
                        }
                    }
                    if (reasonLabels.size() > 0) {
                        showReasonPopup();
                    } else {
                        pendingReasonQuery = true;
                        showLoading();
                        loadRefundInfo(app.getToken(), app.getUid(), orderDetailId);
                    }
                    // Re-initialises the reason popup after its label list was refilled above.
                    goodsReasonPopup.init();
                }
                break;

            case R.id.autograph_input:

                noteInput.requestFocus();
                // Tapping the area around the note focuses it and forces the keyboard open.
                keyboardManager.showSoftInput(noteInput, InputMethodManager.SHOW_FORCED);
                break;

            case R.id.submit_refund_info:
                // Refreshes refundNote from the input before it is sent.
                this.readRefundNote();
                keyboardManager.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);


                // 将集合转化为字符串
                String picturesText = pictureUrls.toString();
                // List.toString gives "[a, b]"; stripping the brackets and all spaces yields
                // "a,b". An empty list gives "[]", which becomes "".
                String picturesPath = picturesText.substring(1, picturesText.length() - 1).replace(" ", "");
                String refundNum = refundNumEdit.getText().toString();
                // Checks run in order: state, reason, non-empty quantity, quantity above zero,
                // then quantity not above the server maximum. The first failure shows its toast
                // and returns.
                if (StringUtils.isEmpty(selectedGoodsStatus)) {
                    showToast(R.string.please_select_good_status);
                    return;
                }

                if (StringUtils.isEmpty(selectedReasonId)) {
                    showToast(R.string.please_select_good_reason);
                    return;
                }
                if (StringUtils.isEmpty(refundNum)) {
                    showToast(R.string.please_select_good_num);
                    return;
                }
                if (Integer.parseInt(refundNum) <= 0) {
                    showToast(R.string.please_select_good_num_large);
                    return;
                }
                // Example: with maxRefundAmount "3", entering "5" shows the too-many toast and
                // nothing is sent; entering "3" passes.
                if (Integer.parseInt(refundNum) > Integer.parseInt(this.maxRefundAmount)) {
                    showToast(R.string.please_select_good_num_long);
                    return;
                }


                // The button stays disabled until the success or error callback re-enables it, so
                // a second tap can't send another request meanwhile.
                submitButton.setEnabled(false);
                showLoading();
                submitRefund(app.getToken(), app.getUid(), selectedGoodsStatus, selectedReasonId, refundNum, refundNote, picturesPath, orderDetailId);

                break;
            default:
                break;
        }
    }


    /**
     * Trims the note, then replaces every "&" and "#" with StringUtils.escape of that character.
     * Without either character, the trimmed text is used as is.
     */
    private void readRefundNote() {
        String inputText = noteInput.getText().toString();
        String suggestion = trimSpaces(inputText);
        if (suggestion.contains("&") || suggestion.contains("#")) {
            refundNote = suggestion.replaceAll("&", StringUtils.escape("&"));
            refundNote = refundNote.replaceAll("#", StringUtils.escape("#"));
        } else {
            refundNote = suggestion;
        }


    }

    /**
     * Posts the refund form as a parameter map. The picture string and note arrive already
     * prepared by onClick.
     */
    private void submitRefund(String token, String userId, String goodsStatus, String refundReason, String refundAmount,
                              String refundNote, String refundPictures, String orderDetailId) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("goodsStatus", goodsStatus);
        params.put("refundReason", refundReason);
        params.put("refundAmount", refundAmount);
        params.put("refundNote", refundNote);
        params.put("refundPictures", refundPictures);
        params.put("orderDetailId", orderDetailId);

        String url = "https://c2.shop.example/refundapply/insert.modi ";


        ProtocolRequest<ProtocolResultMsgSubmitRufundInfo> request =
                new ProtocolRequest<ProtocolResultMsgSubmitRufundInfo>(this, url, params,
                        ProtocolResultMsgSubmitRufundInfo.class, new Response.Listener<ProtocolResultMsgSubmitRufundInfo>() {

                    @Override
                    public void onResponse(ProtocolResultMsgSubmitRufundInfo response) {


                        dismissLoading();
                        submitButton.setEnabled(true);
                        // Only result code "1" moves on. Any other code just hides loading and
                        // re-enables the button, with no message.
                        if (response != null) {
                            if (response.getResultCode() != null && response.getResultCode().equals("1")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", response.getMsg());
                                // The returned refund apply id is passed under the "orderdetailid"
                                // key. Request code 12 is what onActivityResult uses to close this
                                // screen when the follow-up reports OK.
                                bundle.putString("orderdetailid", response.getRefundApplyId());
                                showActivityForResult(ApplyRefundActivity.this, ApplyRefundbelowActivity.class, bundle, 12);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        dismissLoading();
                        submitButton.setEnabled(true);
                        // The error is mapped to a key; only the three known keys produce a toast,
                        // and any other key shows nothing.
                        String errormsg = ErrorMessages.getErrorMessage(error, ApplyRefundActivity.this);
                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.show(ApplyRefundActivity.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.show(ApplyRefundActivity.this, R.string.unnetwork_connection);
                            }

                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.show(ApplyRefundActivity.this, R.string.network_slow);
                            }
                        }
                    }
                });
        requestQueue.add(request);
    }


    /**
     * Returns the input without its leading and trailing whitespace (characters up to U+0020, via
     * trim). The input must be non-null.
     */
    public String trimSpaces(String input) {


        String text = input.trim();
        String orgtext = text;
        while (orgtext.startsWith(" ")) {
            orgtext = orgtext.substring(1, orgtext.length()).trim();
        }
        while (orgtext.endsWith(" ")) {
            orgtext = orgtext.substring(0, orgtext.length() - 1).trim();
        }
        return orgtext;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        keyboardManager.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
        keyboardManager.hideSoftInputFromWindow(refundNumEdit.getWindowToken(), 0);
        // Only a tap at the position equal to the photo count, one past the last photo, opens the
        // picker. Example: with 2 photos, positions 0 and 1 do nothing here and position 2 opens
        // the dialog.
        if (position == getPhotoCount()) {
            showPhotoDialog();
        }
    }

    /**
     * Inflates the three-button chooser into a full-width dialog, positioned at the display
     * height, with a custom window animation. Tapping outside cancels it.
     */
    private void showPhotoDialog() {
        View photoView = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        Button photoButton = (Button) photoView.findViewById(R.id.photo);
        Button cameraButton = (Button) photoView.findViewById(R.id.camera);
        Button cancelButton = (Button) photoView.findViewById(R.id.cancel);
        photoButton.setOnClickListener(photoDialogClickListener);
        cameraButton.setOnClickListener(photoDialogClickListener);
        cancelButton.setOnClickListener(photoDialogClickListener);
        photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        photoDialog.setContentView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = photoDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        photoDialog.onWindowAttributesChanged(wl);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.show();
    }

    private int getPhotoCount() {
        // Guards against a null list; the field is initialised at declaration and never
        // reassigned.
        if (uploadedImages == null) {
            return 0;
        } else {
            return uploadedImages.size();
        }
    }

    @Override
    public void click(View v) {
        // The tag holds the tapped photo's index. Unboxing it to int makes remove(int) remove by
        // index rather than by value, and removing the same index from both lists keeps them
        // aligned.
        int tag = (Integer) v.getTag();
        uploadedImages.remove(tag);
        pictureUrls.remove(tag);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 12 is the follow-up screen. Every other OK result, from the
            // CameraActivity launches with codes 5000 and 6000, is treated as a picked image
            // carrying "image_path".
            if (requestCode == 12) {
                finishWithRefundResult();
            } else if (data != null) {
                String path = data.getStringExtra("image_path");
                if (path != null) {
                    addPickedImage(path);
                    // The chooser dialog closes once a path comes back, before the upload
                    // finishes.
                    photoDialog.dismiss();
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with an empty intent so the launching screen learns a refund was
     * submitted.
     */
    private void finishWithRefundResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        exit();
    }

    public void addPickedImage(String path) {
        requestQueue = RequestManager.getInstance(this).getRequestQueue();

        // Decodes the picked file, writes it to the cache, and uploads that copy with type "2". If
        // decoding yields null, nothing is uploaded and no loading indicator is shown.
        Bitmap bitmap = BitmapUtils.loadBitmap(this, path);
        if (bitmap != null) {
            File file = FileCache.saveBitmap(bitmap, this);
            showLoading();
            uploadPhoto(file, "2");

        }
        FileCache.recycle(bitmap);
    }

    private void uploadPhoto(File file, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("headIcon", file);
        params.put("type", type);
        // Sends the file as "headIcon" along with the type. The request is kept in uploadRequest
        // so onDestroy can cancel it; a newer upload replaces the reference, so only the most
        // recent one is cancelled.
        uploadRequest = new FileUploadRequest<>(this, "https://c2.shop.example/user/upLoadHeadicon.modi", file, params, ProtocolPhotoResultMsg.class,
                new Response.Listener<ProtocolPhotoResultMsg>() {

                    @Override
                    public void onResponse(ProtocolPhotoResultMsg response) {
                        dismissLoading();
                        // The server message is toasted for every response, whatever its result
                        // code.
                        ToastUtil.show(ApplyRefundActivity.this, response.getResultMsg());
                        if (response.getResultCode().equals("1")) {
                            String heradIcon1 = response.getHeadIcon();
                            // On success the returned icon value is appended to both pictureUrls
                            // and uploadedImages at the same index. The adapter's static imagePath
                            // is updated before the grid refreshes.
                            pictureUrls.add(heradIcon1);
                            UploadEntivity upload = new UploadEntivity();
                            upload.setIcon(heradIcon1);
                            uploadedImages.add(upload);
                            PhotoGridAdapter.imagePath = response.getImagePath();
                            photoAdapter.notifyDataSetChanged();
                            photoDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                String errormsg = ErrorMessages.getErrorMessage(error, ApplyRefundActivity.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(ApplyRefundActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(ApplyRefundActivity.this, R.string.unnetwork_connection);
                    }

                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(ApplyRefundActivity.this, R.string.network_slow);
                    }
                }
            }
        });

        requestQueue.add(uploadRequest);
    }

    TextWatcher noteTextWatcher = new TextWatcher() {
        // temp holds the sequence passed to beforeTextChanged and is checked in afterTextChanged.
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows 200 minus the length, floored at 0. Example: 150 characters shows
            // "50"; 205 shows "0".
            int len = 200 - s.length();
            if (len < 0) {
                inputCountView.setText("0");
            } else {
                inputCountView.setText(s.length() > 200 ? "0" : len + "");
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            noteEdited = true;
            selectionStart = noteInput.getSelectionStart();
            selectionEnd = noteInput.getSelectionEnd();
            // Over 200 characters, the text from one before the cursor to the selection end is
            // deleted and written back. The setText re-enters this watcher with the shorter text,
            // which no longer passes the check.
            if (temp.length() > 200) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                noteInput.setText(s);
                noteInput.setSelection(tempSelection);
            }
        }
    };


    TextWatcher countTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Enabled is set to true before each change and again after it.
            refundNumEdit.setEnabled(true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skipped while the field is empty or before the maximum has loaded. Example: with
            // maximum "3", typing "5" shows the beyond-maximum toast.
            if (!s.toString().equals("") && !StringUtils.isEmpty(maxRefundAmount)) {
                if (Integer.parseInt(s.toString()) > Integer.parseInt(maxRefundAmount)) {
                    ToastUtil.show(getApplicationContext(), getResources().getString(R.string.beyond_maximum_number));
                    refundNumEdit.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged in the same edit, so the field ends enabled and the
            // over-limit value stays; the submit check rejects it later.
            refundNumEdit.setEnabled(true);
        }

    };

    /**
     * Both launch buttons open CameraActivity and differ only in the type extra and request code
     * (5000 or 6000). The dialog stays open until a result returns.
     */
    OnViewClickListener photoDialogClickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            Bundle bundle;
            switch (v.getId()) {
                case R.id.cancel:
                    photoDialog.dismiss();
                    break;

                case R.id.photo:
                    bundle = new Bundle();
                    bundle.putInt("type", 5000);
                    showActivityForResult(ApplyRefundActivity.this, CameraActivity.class, bundle, 5000);
                    break;
                case R.id.camera:
                    bundle = new Bundle();
                    bundle.putInt("type", 6000);
                    showActivityForResult(ApplyRefundActivity.this, CameraActivity.class, bundle, 6000);
                    break;
            }
        }
    };

    private void showStatusPopup() {
        // The isShowing check keeps a repeated tap from showing the popup again. It is anchored to
        // the submit button's window at the bottom of the screen.
        if (!goodsStatePopup.isShowing()) {
            goodsStatePopup.setAnimationStyle(R.style.PopupAnimation);
            goodsStatePopup.showAtLocation((View) findViewById(R.id.submit_refund_info), Gravity.BOTTOM, 0, 0);
        }
    }

    private void showReasonPopup() {
        if (!goodsReasonPopup.isShowing()) {
            goodsReasonPopup.setAnimationStyle(R.style.PopupAnimation);
            goodsReasonPopup.showAtLocation((View) findViewById(R.id.submit_refund_info), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Fetches the refund options and the maximum quantity for the order item. Called on creation
     * and again whenever a picker is tapped while its list is empty.
     */
    private void loadRefundInfo(String token, String userid, String orderDetailId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userid);
        params.put("orderDetailId", orderDetailId);

        String url = "https://c2.shop.example/refundapply/getinsert.modi";
        ProtocolRequest<ProtocolRefund_Status> request = new ProtocolRequest<ProtocolRefund_Status>(this, url, params,
                ProtocolRefund_Status.class, new Response.Listener<ProtocolRefund_Status>() {

            @Override
            public void onResponse(ProtocolRefund_Status response) {
                dismissLoading();

                if (response != null && response.getResultCode().equals("1")) {
                    try {
                        maxRefundAmount = response.getAccount();
                        // Every list is cleared before refilling, so repeated loads replace the
                        // options instead of duplicating them.
                        goodsStatusDtos.clear();
                        goodsStateLabels.clear();
                        noReasonItems.clear();
                        yesReasonItems.clear();
                        reasonLabels.clear();
                        goodsStatusDtos.add(response.getGoodsStatuY());
                        goodsStatusDtos.add(response.getGoodsStatuN());

                        for (int i = 0; i < goodsStatusDtos.size(); i++) {

                            goodsStateLabels.add(goodsStatusDtos.get(i).getValue());
                        }

                        noReasonItems.addAll(response.getGoodsStatuN().getList());
                        yesReasonItems.addAll(response.getGoodsStatuY().getList());
                        // Reason labels are rebuilt for whichever state is currently selected,
                        // matching the choice made in onClick.
                        if (selectedGoodsStatus.equals("2")) {
                            for (int i = 0; i < yesReasonItems.size(); i++) {
                                reasonLabels.add(yesReasonItems.get(i).getValue());
                            }
                        } else {
                            for (int i = 0; i < noReasonItems.size(); i++) {
                                reasonLabels.add(noReasonItems.get(i).getValue());
                            }
                        }
                        if (pendingStateQuery) {
                            if (goodsStateLabels.size() > 0) {
                                showStatusPopup();
                            }
                        }
                        // Opens the reason popup for a pending tap and re-initialises it with the
                        // refilled labels.
                        if (pendingReasonQuery && reasonLabels.size() > 0) {
                            showReasonPopup();
                            goodsReasonPopup.init();
                        }

                        // The quantity hint shows the maximum from the server, formatted into the
                        // string resource.
                        refundNumEdit.setHint(String.format(getString(R.string.refund_shop_good_num), maxRefundAmount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errormsg = ErrorMessages.getErrorMessage(error, ApplyRefundActivity.this);
                if (errormsg.equals("generic_error")) {
                    ToastUtil.show(ApplyRefundActivity.this, R.string.network_error);
                }
                if (errormsg.equals("no_internet")) {
                    ToastUtil.show(ApplyRefundActivity.this, R.string.unnetwork_connection);
                }

                if (errormsg.equals("generic_server_down")) {
                    ToastUtil.show(ApplyRefundActivity.this, R.string.network_slow);
                }
                // Loading is dismissed on errors as well as on success.
                dismissLoading();
            }
        });
        requestQueue.add(request);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Ends the page-tracking period that onResume starts.
            Analytics.onPageEnd("ApplyRefundActivity");
            Analytics.onPause(this);
            // getCurrentFocus() returns null when no view has focus; the resulting exception is
            // caught along with any failure from the analytics calls.
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("ApplyRefundActivity");
        Analytics.onResume(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last upload so its callbacks don't run against this destroyed activity.
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
    }
}
