package com.zalrovan.warfacewidget.news.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetApplication;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.NewsTable;
import com.zalrovan.warfacewidget.news.data.NewsItem;
import com.zalrovan.warfacewidget.ui.AdBannerFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen pager over every stored news item. It opens at the position passed in the intent and
 * marks each page read as it is selected.
 */
public class NewsActivity extends FragmentActivity implements
        ShareActionProvider.OnShareTargetSelectedListener {

    public static String            className           = NewsActivity.class
            .getCanonicalName();

    public static final String      KEY_HEIGHT_ACTION_BAR = String.format(
            "%s.KEY_HEIGHT_ACTION_BAR", className);

    private ViewPager pager;
    private ScreenSlidePagerAdapter pagerAdapter;
    private TextView                pageText;
    private ArrayList<NewsItem> parNewsListArray;

    /**
     * Fallback size in pixels for scaling the menu icons until the action bar reports a real
     * height. It is saved across recreation.
     */
    private int heightActionBar = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setTitle(R.string.news_activity_title);
            setContentView(R.layout.news_activity);

            if (null != savedInstanceState) {
                heightActionBar = savedInstanceState
                        .getInt(KEY_HEIGHT_ACTION_BAR);
            }

            Cursor news = AppManager.getDatabase().getNewsTable().getNews(null);

            parNewsListArray = new ArrayList<NewsItem>();

            // Pages follow cursor order, so a page index equals the cursor row position.
            while (news != null && news.moveToNext()) {
                NewsItem item = new NewsItem();
                item.setId(news.getInt(news.getColumnIndex(NewsTable.FIELD_ID.trim())));
                item.setTitle(news.getString(news.getColumnIndex(NewsTable.FIELD_TITLE.trim())));
                item.setDesc(news.getString(news.getColumnIndex(NewsTable.FIELD_DESC.trim())));
                item.setImgSrc(news.getString(news.getColumnIndex(NewsTable.FIELD_IMGSRC.trim())));
                item.setPubdate(news.getLong(news.getColumnIndex(NewsTable.FIELD_PUBDATE.trim())));
                item.setLink(news.getString(news.getColumnIndex(NewsTable.FIELD_URL.trim())));
                item.setRead(news.getInt(news.getColumnIndex(NewsTable.FIELD_READ.trim())));

                parNewsListArray.add(item);
            }
            news.close();

            // Caught below, which shows a toast and finishes the activity.
            if (parNewsListArray.isEmpty())
                throw new Exception(LogManager.getLogMessage(
                        LogManager.getExecuteMethodName(), "empty news array"));

            // проинициализировать view
            pageText = (TextView) findViewById(R.id.news_activity_pageIndicator_TextView);
            pager    = (ViewPager) findViewById(R.id.news_activity_pager_ViewPager);
            // заполнить данными из списка новостей
            pagerAdapter = new NewsActivity.ScreenSlidePagerAdapter(
                    getSupportFragmentManager(), parNewsListArray);

            pager.setAdapter(pagerAdapter);

            // If the intent has no extras, this throws and the activity closes. ViewPager clamps
            // an out-of-range position into 0..count-1.
            int currentItem = getIntent().getExtras().getInt(
                    NewsListViewFactory.POS_INTENT_KEY);

            pager.setCurrentItem(currentItem);

            updatePagerText();

            // слушатель свайпов
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    updatePagerText();
                    // Rebuilds the menu so the share intent describes the newly selected page.
                    invalidateOptionsMenu();

                    try {
                        setReadNews(position);
                    } catch (Exception e) {
                        LogManager.LogEA(className, "error set read");

                        Toast.makeText(NewsActivity.this,
                                getString(R.string.not_found_current_news_removed),
                                Toast.LENGTH_LONG).show();
                    }

                }
            });

            pager.offsetLeftAndRight(2);

            AdBannerFragment.setBanner(this, savedInstanceState, R.id.news_activity_adbanner_layout);
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
            Toast.makeText(
                    NewsActivity.this,
                    NewsActivity.this
                            .getString(R.string.request_failed_restored_failed),
                    Toast.LENGTH_LONG).show();
            // nothing to page through: the reader closes
            finish();

        }
    }

    /**
     * Writes to the database only for an unread item that is still the current page. The in-memory
     * item stays unread, so returning to it writes again. An out-of-range index throws, and the
     * caller shows a toast.
     */
    void setReadNews(int currentItem) throws Exception {
        NewsItem item = parNewsListArray.get(currentItem);

        if (item != null && !item.isRead() && currentItem == pager.getCurrentItem())
            AppManager.getDatabase().getNewsTable().setReadNews(item.getLink());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt(KEY_HEIGHT_ACTION_BAR, heightActionBar);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = false;
        try {
            getMenuInflater().inflate(R.menu.newactivity_menu, menu);

            // Rate and share are added in code on top of the inflated menu.
            MenuItem itemRate = menu.add(0, R.id.action_rate, 0,
                    R.string.action_rate);
            itemRate.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            Drawable iconRate = getResources().getDrawable(
                    R.drawable.ic_thumbs_up);

            // Add MenuItem with ShareActionProvider
            MenuItem itemShare = menu.add(0, R.id.action_share, 0,
                    R.string.action_share);
            itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            Drawable iconShare = getResources().getDrawable(
                    android.R.drawable.ic_menu_share);

            // Create and attach ShareActionProvider

            ShareActionProvider shareActionProvider = new ShareActionProvider(
                    this);
            // ShareActionProvider keeps its history of chosen share targets in this file.
            shareActionProvider.setShareHistoryFileName("newsactivity_share.xml");
            // Can be null if building the intent failed.
            shareActionProvider.setShareIntent(getDefaultShareIntent());

            shareActionProvider
                    .setOnShareTargetSelectedListener(NewsActivity.this);

            itemShare.setActionProvider(shareActionProvider);

            // The height is 0 before layout, so the last known value is kept.
            if (getActionBar().getHeight() != 0)
                heightActionBar = getActionBar().getHeight();

            itemRate.setIcon(ViewUtils.scaleImage(iconRate, heightActionBar));
            itemShare
                    .setIcon(ViewUtils.scaleImage(iconShare, heightActionBar));

            result = super.onCreateOptionsMenu(menu);

        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        return result;
    }

    // Call to update the share intent
    private Intent getDefaultShareIntent() {

        try {
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            NewsItem item = parNewsListArray.get(pager.getCurrentItem());

            // Lines: app name, market link, blank line, title, formatted date, link.
            String text = String
                    .format("%s\n%s\n\n%s\n%s\n%s",
                            getString(R.string.app_name),
                            WidgetApplication.MARKET_LINK,
                            item.getTitle(),
                            TimeDateUtils.getDateStringFromNormalTimestamp(
                                    item.getPubdate(),
                                    "dd MMM yyyy HH:mm:ss",
                                    new Locale(AppManager.getLocaleManager()
                                            .getCurrentServerLang())),
                            item.getLink());

            // Extras are keyed by name, so this subject replaces the one set above.
            sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.share_with_help) + " "
                            + getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);

            LogManager.LogV(className, LogManager.getExecuteMethodName(),
                    sendIntent, text);

            return sendIntent;

        } catch (NumberFormatException e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));

        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        return null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;

        updatePagerText();

        switch (item.getItemId()) {
        case R.id.action_rate: {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(WidgetApplication.MARKET_URI));

            startActivity(goToMarket);

            result = true;
        }
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Refreshes the widget so its unread markers reflect pages read here.
        WidgetProvider.refreshWidget(getIntent());
    }

    // функция обновления заголовка
    private void updatePagerText() {
        // Shown 1-based; item 0 of 5 reads "1 / 5".
        pageText.setText(String.format("%s / %s", pager.getCurrentItem() + 1,
                pagerAdapter.getCount()));
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source,
                                         Intent intent) {

        // когла выбрали вариант поделиться - установить новый интент
        source.setShareIntent(getDefaultShareIntent());

        return false;
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of off-screen pages, so pages are
     * rebuilt through getItem.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<NewsItem> newsArrayList;

        public ScreenSlidePagerAdapter(FragmentManager fm,
                                       ArrayList<NewsItem> arrayList) {
            super(fm);
            newsArrayList = arrayList;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = NewsPage.create(position,
                    newsArrayList.get(position), NewsActivity.this);

            return fragment;
        }

        @Override
        public int getCount() {
            return newsArrayList.size();
        }
    }

    /**
     * Scale shrinks only while |position| < 0.04 and stays at 0.96 beyond that. Position 0.02
     * gives scale 0.98 and alpha 0.8 + 0.5 * 0.2 = 0.9.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.96f;
        private static final float MIN_ALPHA = 0.8f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as
                // well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA
                        + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)
                        * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Pages entering from the right stay in place while they fade and grow. Position 0.5 gives
     * alpha 0.5, translation -0.5 * width and scale 0.75 + 0.25 * 0.5 = 0.875.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
                        * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
