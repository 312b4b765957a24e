/*
 * A single floating window shows recognized text either as an editable field or as BigBang chips,
 * with actions to search, translate, copy, share and save it. BaseWindow calls the two hooks here:
 * createView inflates the layout, and bindViews looks up every view when the window is shown. The
 * listener classes in this package receive the instance and read and write its public and package
 * fields directly, such as ocrText, bigBangWrapper, engineAdapter, language, selectAllToggled and
 * the two result URLs. They switch between the text field and the chip view by making one GONE and
 * the other VISIBLE, and reset() prepares the window for a new text.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norlerex.bigbang.component.SearchEngineAdapter;
import com.norlerex.bigbang.util.ClipboardUtil;
import com.norlerex.bigbang.util.DialogUtil;
import com.norlerex.bigbang.util.ShareUtil;
import com.norlerex.bigbang.util.TextSplitUtil;
import com.norlerex.bigbang.view.BigBangLayout;
import com.norlerex.bigbang.view.BigBangLayoutWrapper;
import com.norlerex.bigbang.view.SearchImageView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cyleto.maxtouch.clipboard.BaseWindow;
import com.cyleto.maxtouch.view.ExpandListview;
import com.shang.commonjar.contentProvider.ProviderPrefs;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public final class CaptureResultWindow extends BaseWindow {

    private ImageView capturedPic, saveButton, recognizeButton, bigBangButton, capMore;
    private SearchImageView getTextButton;
    private SearchImageView searchButton;
    public EditText ocrText;
    LinearLayout imageGroup, textGroup;
    private LinearLayout linearGroup;
    SearchEngineAdapter engineAdapter;
    public ExpandListview searchEnginesList;
    public ListView langList;
    private StorageReference storageReference;
    public View lineView;
    private ImageView capShare;

    /**
     * Holds the target language for translation URLs. LangItemClickListener sets it from the
     * chosen row, and TranslateClickListener reads it.
     */
    public String language;
    public ImageView copyButton;
    public ImageView capSelectAll;
    public ImageView textSearch;
    public ImageView textCopy;
    public ImageView textCopyPut;
    public ImageView textCapShare;
    public ImageView textTrans;
    public ImageView textChange;
    public ImageView capTextDown;
    public ImageView capDown;
    public ImageView capBigBang;
    public ImageView capTextEdit;
    public ImageView capTextMore;
    public BigBangLayout bigBangLayout;
    public BigBangLayoutWrapper bigBangWrapper;
    public LinearLayout imageLinear;
    public LinearLayout textLinear;

    /**
     * Default search prefix that SearchClickListener uses when no saved engine name matches. The
     * encoded query is appended to it directly, so it has to end with the query parameter.
     */
    public static String searchUrl = "https://www.google.com/search?w&q=";
    public RelativeLayout ocrResultLayout;
    public RelativeLayout groupLayout;
    /**
     * Both values are read once, when the singleton is constructed, so this instance does not see
     * later preference changes. 100 and the parsed color are the fallbacks when a value is unset.
     */
    int bigBangAlpha = ProviderPrefs.getInt("bigbang_alpha",100);
    int bigBangBgColor = ProviderPrefs.getInt("bigbang_diy_bg_color", Color.parseColor("#94a4bb"));

    /**
     * The search, engine and translate listeners build this and resultUrlCopy and pass both to
     * ClipboardPanel.loadUrl. Each shown listener sets the two to the same string.
     */
    String resultUrl;
    String resultUrlCopy;
    /**
     * Created together with the window; bindViews derives storageReference from this instance.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance("gs://YOUR_PROJECT_ID.appspot.com");
    private static CaptureResultWindow instance;

    /**
     * Creates the window lazily on the first call, and only that call uses its context. Later
     * calls return the existing instance whatever context they pass.
     */
    public static CaptureResultWindow getInstance(Context context) {
        if ( instance == null ) {
            instance = new CaptureResultWindow(context);
        }
        return instance;
    }
    /**
     * Shows the window afresh for a new text: attaches it again, which binds the views, and clears
     * the previous text, chips and select-all state.
     */
    public void reset() {
        // Both calls come before the clearing below because the clearing uses view fields that
        // show binds; on a first use those fields would otherwise still be null.
        dismiss();
        show();
        text = "";
        ocrText.setText("");
        bigBangLayout.reset();
        bigBangWrapper.setVisibility(View.GONE);
        ocrText.setVisibility(View.VISIBLE);
        // True means the next select-all click selects everything; SelectAllClickListener flips
        // this flag on each click.
        selectAllToggled = true;
    }

    public String text = "";
    public boolean selectAllToggled = true ;
    boolean loaded = false;
    /**
     * Callbacks of the BigBang wrapper. onRefresh rebuilds the chips from the field, and onShare
     * and onCopy act on the text passed to them.
     */
    public BigBangLayoutWrapper.ActionListener bigBangListener = new BigBangLayoutWrapper.ActionListener () {
        // Splits the text into word, symbol and single-character chunks for the BigBang layout
        @Override
        public void onRefresh(boolean b) {
            String result = "";
            // Clears the chips first, so each refresh replaces them instead of appending.
            bigBangLayout.reset();
            // This local shadows the window's text field; the source is always whatever the edit
            // box holds right now.
            String text = ocrText.getText().toString();
            List<String> res = new ArrayList<String>();
            for (int i = 0; i < text.length(); i++) {
                char currentChar = text.charAt(i);

                // The last character is appended with no divider after it, which also ends the
                // loop.
                if (i + 1 >= text.length()) {
                    result += currentChar;
                    break;
                }

                char nextChar = text.charAt(i + 1);

                // A divider goes after the current character when the word-character class changes
                // or a run of letters or digits ends. For example, in "ab12" the b is followed by
                // a digit, so a divider lands between b and 1.
                if (TextSplitUtil.isWordChar(currentChar) && !TextSplitUtil.isWordChar(nextChar)
                        || !TextSplitUtil.isWordChar(currentChar) && TextSplitUtil.isWordChar(nextChar)
                        || Character.isLetter(currentChar) && !Character.isLetter(nextChar)
                        || Character.isDigit(currentChar) && !Character.isDigit(nextChar)) {
                    result += currentChar + "__DEVIDER___DEVIDER__";
                }
                else if (TextSplitUtil.isSymbolChar(currentChar)) {
                    result += "__DEVIDER___DEVIDER__" + currentChar + "__DEVIDER___DEVIDER__";
                }
                else {
                    result += currentChar;
                }
            }
            // Each newline is fenced the same way, so it ends up as a piece of its own and then as
            // exactly one chip.
            result = result.replace("\n", "__DEVIDER___DEVIDER__\n__DEVIDER___DEVIDER__");

            // String.split drops trailing empty pieces but keeps leading and inner ones.
            String[] finals = result.split("__DEVIDER___DEVIDER__");
            for (String temp : finals) {
                if (temp.equals("__DEVIDER___DEVIDER__")) {
                    continue;
                }
                // A piece that is whole word text or symbol text becomes one chip; any other piece
                // is split into one chip per character.
                if (TextSplitUtil.isWordText(temp)) {
                    res.add(temp);
                }
                else if (TextSplitUtil.isSymbolText(temp)) {
                    res.add(temp);
                }
                else {
                    for (int i = 0; i < temp.length(); i++) {
                        res.add(temp.charAt(i) + "");
                    }
                }
            }

            for (String temp : res) {
                bigBangLayout.addTextItem(temp);
            }
        }

        @Override
        public void onShare(final String text) {
            TextUtils.isEmpty(text);
            ShareUtil.share(context, text);
        }
        @Override
        public void onTranslate(final String text) {
        }

        @Override
        public void onCopy(final String text) {
            TextUtils.isEmpty(text);
            // The text is announced by broadcast first. Then, 100 ms later on the main thread, it
            // is copied with ClipboardUtil and a confirmation is shown, so a receiver for this
            // action gets the text before the local copy happens.
            Intent intent = new Intent("broadcast_set_to_clipboard");
            intent.putExtra("broadcast_set_to_clipboard_msg", text);
            context.sendBroadcast(intent);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClipboardUtil.copy(context, text);
                    DialogUtil.show("已复制");
                }
            }, 100);
        }

        @Override
        public void onSearch(String text) {
        }
    };

    private CaptureResultWindow(Context context) {
        super(context, R.layout.activity_capture_result);
    }

    /**
     * Inflates with no parent and without attaching, so the root comes back detached and its XML
     * layout parameters are not applied.
     */
    @Override
    public final View createView(int layoutId) {
        return inflater.inflate(layoutId, null, false);
    }

    /**
     * Each cast must match the view type in the layout, or it throws ClassCastException. Until
     * this runs, every view field the listeners use is null.
     */
    @Override
    public final void bindViews() {
        ocrResultLayout = (RelativeLayout) rootView.findViewById(R.id.ocr_result_rl);
        groupLayout = (RelativeLayout) rootView.findViewById(R.id.group);
        capturedPic = (ImageView) rootView.findViewById(R.id.captured_pic);
        capShare = (ImageView) rootView.findViewById(R.id.cap_share);
        saveButton = (ImageView) rootView.findViewById(R.id.save);
        recognizeButton = (ImageView) rootView.findViewById(R.id.recognize);
        bigBangButton = (ImageView) rootView.findViewById(R.id.bigbang);
        capMore = (ImageView) rootView.findViewById(R.id.cap_more);
        searchButton = (SearchImageView) rootView.findViewById(R.id.search);
        capTextMore = (ImageView) rootView.findViewById(R.id.cap_text_more);
        capTextEdit = (ImageView) rootView.findViewById(R.id.cap_text_edit);
        capBigBang = (ImageView) rootView.findViewById(R.id.cap_big_bang);
        capSelectAll = (ImageView) rootView.findViewById(R.id.cap_select_all);
        copyButton = (ImageView) rootView.findViewById(R.id.copy);
        ocrText = (EditText) rootView.findViewById(R.id.orc_text);
        textLinear = (LinearLayout) rootView.findViewById(R.id.text_linear);
        imageLinear = (LinearLayout) rootView.findViewById(R.id.linear_image);
        imageGroup = (LinearLayout) rootView.findViewById(R.id.image_group);
        textGroup = (LinearLayout) rootView.findViewById(R.id.text_group);
        linearGroup = (LinearLayout) rootView.findViewById(R.id.linear_group);
        langList = (ListView) rootView.findViewById(R.id.lag_list);
        searchEnginesList = (ExpandListview) rootView.findViewById(R.id.search_engines_list);
        // A new adapter is made on each bind. Listeners index its engines by the clicked position:
        // column 0 is the engine name, matched against the saved setting, and column 1 is the URL
        // prefix.
        engineAdapter = new SearchEngineAdapter(this.context);
        searchEnginesList.setAdapter(engineAdapter);
        textSearch = (ImageView) rootView.findViewById(R.id.text_search);
        textCopy = (ImageView) rootView.findViewById(R.id.text_copy);
        textCopyPut = (ImageView) rootView.findViewById(R.id.text_copy_put);
        textCapShare = (ImageView) rootView.findViewById(R.id.text_cap_share);
        textTrans = (ImageView) rootView.findViewById(R.id.text_trans);
        textChange = (ImageView) rootView.findViewById(R.id.text_change);
        capTextDown = (ImageView) rootView.findViewById(R.id.cap_text_down);
        capDown = (ImageView) rootView.findViewById(R.id.cap_down);
        lineView = (View) rootView.findViewById(R.id.lineview);
        getTextButton = (SearchImageView) rootView.findViewById(R.id.get_text);
        // The image more button starts hidden. So do the parents of both share buttons below,
        // which are cast to LinearLayout.
        capMore.setVisibility(View.GONE);
        bigBangLayout = (BigBangLayout) rootView.findViewById(R.id.bigbang_layout);
        bigBangWrapper = (BigBangLayoutWrapper) rootView.findViewById(R.id.bigbang_wrap);
        ((LinearLayout) capShare.getParent()).setVisibility(View.GONE);
        ((LinearLayout) textCapShare.getParent()).setVisibility(View.GONE);
        // Points to a fixed object name under the bucket root and is rebuilt on each bind.
        storageReference = storage.getReference().child("maxtouch.jpg");
    }

    @Override
    public final void destroy() {

    }
}
