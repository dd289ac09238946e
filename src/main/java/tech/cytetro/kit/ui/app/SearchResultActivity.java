/*
 * Screen that shows one SearchResult inside a SearchResultFragment and, on request, a web page in
 * that fragment's sub-view. The static factories build the intents: the result travels as a Gson
 * JSON string extra and a web link as a Uri extra. The SINGLE_TOP and CLEAR_TOP flags make a
 * running instance receive later intents through onNewIntent. onCreate creates or recovers the
 * fragment by its class-name tag, hands it the result, and builds a collapsible list of the
 * payload's OCR lines, while back presses go to the fragment first.
 */
package tech.cytetro.kit.ui.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.sdk.component.R;
import app.component.ViewIds;
import app.sdk.component.util.display.DisplayUtils;
import tech.cytetro.kit.core.room.model.SearchResult;
import tech.cytetro.kit.ui.web.WebFragment;

public class SearchResultActivity extends BaseActivity {

    /**
     * Backing list for the adapter: it holds only the first OCR line when collapsed and every line
     * when expanded.
     */
    ArrayList<String> snackItems = new ArrayList<>();

    ArrayAdapter<String> adapter;
    /**
     * Starts false, matching the collapsed 50 dp height set in onCreate.
     */
    boolean expanded;

    public static Intent newIntent(Context context, SearchResult result) {
        Gson gson = new Gson();
        return createActionIntent(context).putExtra("searchResult", gson.toJson(result));
    }

    public static Intent createActionIntent(Context context) {
        // The intent is resolved by action name but restricted to this app's package, so only an
        // activity of this app can receive it.
        Intent actionIntent = new Intent("tech.cytetro.kit.core.action.ACTION_SEARCH_RESULT_ACTIVITY");
        // setFlags replaces any earlier flags before addFlags adds CLEAR_TOP. Together they reuse
        // an existing instance in the task, clear whatever is above it and deliver the intent to
        // onNewIntent.
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        actionIntent.setPackage(context.getPackageName());
        return actionIntent;
    }

    public static Intent createWebIntent(Context context, Uri webUri) {
        return createActionIntent(context).putExtra("webUri", webUri);
    }

    public void handleIntentExtras(Intent intent) {
        // Intents without this extra are ignored here.
        Uri webUri = intent.getParcelableExtra("webUri");

        if (webUri != null) {
            showWebPage(webUri, null);
        }
    }


    protected void showWebPage(Uri webUri, String title) {
        SearchResultFragment resultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName());
        resultFragment.setSubFragment(WebFragment.newInstance(webUri.toString(), title));
        resultFragment.showSubFragment();
    }

    @Override
    public void onBackPressed() {
        SearchResultFragment resultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName());
        // The fragment gets the first chance at back, and the activity's default back runs only
        // when it returns false.
        if (!resultFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        final String resultSource = getIntent().getStringExtra("searchResult");
        Gson gson = new Gson();
        // Started with newIntent. Without the extra (as from createWebIntent), result is null and
        // the screen shows no result.
        SearchResult result = gson.fromJson(resultSource, SearchResult.class);

        SearchResultFragment resultFragment;

        // On a fresh start the fragment is added. After recreation the fragment manager has
        // restored it, so it is found by tag rather than added a second time.
        if (savedInstanceState == null) {
            resultFragment = SearchResultFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.fragment, resultFragment, SearchResultFragment.class.getSimpleName());
            transaction.commit();
        } else {
            resultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName());
        }

        resultFragment.result = result;

        final LinearLayout snackLayout = findViewById(ViewIds.llSnackbar);

        final List<String> items = result == null ? null : result.payload.getOcr();

        // A non-empty OCR list shows the bar collapsed to one line at 50 dp, while a null result
        // or a null or empty list hides the bar.
        if(items != null && items.size() > 0) {
            snackLayout.setVisibility(View.VISIBLE);
            snackItems.add(items.get(0));
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, snackItems);
            final ListView listView = findViewById(ViewIds.lvSnackList);
            listView.setAdapter(adapter);

            final Button buttonSnack = findViewById(ViewIds.btnSnackAction);
            buttonSnack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state and refills snackItems from scratch: all lines at
                    // 140 dp when expanded, the first line at 50 dp when collapsed.
                    expanded =!expanded;
                    snackItems.clear();
                    LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) snackLayout.getLayoutParams();
                    if(expanded){
                        layoutParams.height = (int) DisplayUtils.dpToPx(140, SearchResultActivity.this);
                        snackLayout.setLayoutParams(layoutParams);
                        snackItems.addAll(items);
                        buttonSnack.setText("Less");

                    }else{
                        layoutParams.height = (int) DisplayUtils.dpToPx(50, SearchResultActivity.this);
                        snackLayout.setLayoutParams(layoutParams);
                        snackItems.add(items.get(0));
                        buttonSnack.setText("More");
                    }

                    adapter.notifyDataSetChanged();
                }
            });
            LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) snackLayout.getLayoutParams();
            layoutParams.height = (int) DisplayUtils.dpToPx(50, SearchResultActivity.this);
            snackLayout.setLayoutParams(layoutParams);
        }else{
            snackLayout.setVisibility(View.GONE);
        }
        findViewById(ViewIds.ab_search_result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultActivity.this.finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one; only
        // the webUri extra is acted on here, and a new searchResult extra is not read.
        setIntent(intent);
        handleIntentExtras(intent);
    }
}
