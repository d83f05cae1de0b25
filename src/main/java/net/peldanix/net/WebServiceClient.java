/*
 * Wraps a remote web service behind typed Android calls that each build a query URL from a shared
 * base address, send it through one Volley request queue and report the parsed result or error to
 * a WebServiceListener. The mutable session fields (user id, GUID, language, app version) decide
 * which calls carry identity parameters, and they are set by the login calls, persisted to private
 * SharedPreferences and cleared on logout. Most JSON calls funnel through callService, which
 * appends the session parameters and return format and adds storage flags to the chosen cache
 * policy, while match-detail calls build their GsonRequest directly. Paged lists use keyset
 * filters built from the last item already shown, formatted with a UTC date formatter. Image
 * loading shares a byte-bounded bitmap cache, and uploads go to separate endpoints as multipart or
 * file requests.
 */
package net.peldanix.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.peldanix.R;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.Commentary;
import net.peldanix.model.Competitions;
import net.peldanix.model.CountryAndLeague;
import net.peldanix.model.Encounter;
import net.peldanix.model.FAPredict;
import net.peldanix.model.Fixture;
import net.peldanix.model.Friend;
import net.peldanix.model.Goal;
import net.peldanix.model.ImageChatMessage;
import net.peldanix.model.LeagueCompetitions;
import net.peldanix.model.Live;
import net.peldanix.model.MatchGoal;
import net.peldanix.model.News;
import net.peldanix.model.Performance;
import net.peldanix.model.PlayTableItem;
import net.peldanix.model.Report;
import net.peldanix.model.StandingRound;
import net.peldanix.model.StickerChangedMessage;
import net.peldanix.model.Team;
import net.peldanix.model.TeamStats;
import net.peldanix.model.TeamUserGroup;
import net.peldanix.model.TimeLine;
import net.peldanix.model.User;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

/**
 * The only mutable state is the session group userId, userGuid, langId and versionName; a non-null
 * userId means a session exists, and every method that reads these fields sees whatever the last
 * login, logout or constructor left there.
 */
public class WebServiceClient {
	
	/**
	 * In-memory bitmap cache that Volley's ImageLoader consults before fetching. Its capacity is
	 * counted in bytes, not entries, because sizeOf reports each bitmap's pixel storage, so large
	 * images evict more of the cache than small ones.
	 */
	public static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		
		public LruBitmapCache(int size) {
			super(size);
		}

		/**
		 * Row bytes times height is the pixel buffer size; for example a 100 by 100 bitmap at 4
		 * bytes per pixel has 400 row bytes and costs 40,000 units of the cache budget.
		 */
		@Override
		protected int sizeOf(String key, @NotNull Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}

		/**
		 * ImageLoader looks up bitmaps by its own cache key, so this and putBitmap simply forward
		 * to the LRU map, which also updates recency on each hit.
		 */
		@Override
		public Bitmap getBitmap(String key) {
			return get(key);
		}

		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			put(key, bitmap);
		}
		
	}
	
	@NotNull private final Context context;
	@NotNull private final RequestQueue requestQueue;
	/**
	 * 1024 * 1024 * 4 = 4,194,304 bytes, which holds roughly 104 of the 40,000-byte bitmaps
	 * described above before the least recently used ones are evicted.
	 */
	private final LruBitmapCache imageCache = new LruBitmapCache(1024 * 1024 * 4);
	@NotNull private final ImageLoader imageLoader;
	/**
	 * Shared by every keyset filter; the server compares these strings against stored dates, so
	 * any change to the pattern or time zone changes which rows each page returns.
	 */
	@NotNull private final SimpleDateFormat dateFormat;
	
	/**
	 * Service methods extend this URL's path, while upload and image-by-path calls keep only its
	 * scheme and host and ignore its path.
	 */
	@NotNull private final Uri baseUrl;
	
	/**
	 * Null means no session; callService, callServiceForCompetitionsAndTeams and the upload
	 * methods add identity parameters only when it is set.
	 */
	@Nullable private Long userId;
	@Nullable private String userGuid;
	@Nullable private String langId;
	/**
	 * App version recorded at login; isLoggedIn compares it with the installed version to end
	 * sessions that were started under a different build.
	 */
	@Nullable private String versionName;

	/**
	 * Returns whether a session exists, but first ends it when the installed app version differs
	 * from the one recorded at login. A null recorded version also counts as different, because
	 * equals(null) is false. If the package lookup throws, the session is left untouched.
	 */
	public boolean isLoggedIn() {
		if (userId != null) {
			try {
				// logoutUser clears the fields and the persisted preferences, so the check on the
				// final line then sees a null userId and returns false.
				if (!context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.equals(versionName)) {
					logoutUser();
				}
			} catch (PackageManager.NameNotFoundException e) {}
		}
		return userId != null;
	}
	@Nullable public Long getUserId() {
		return userId;
	}
	
	/**
	 * Convenience overload that asks the server for the "min" size mode.
	 */
	public void getImage(String photoName, @NotNull NetworkImageView imageView) {
		getImage(photoName, "min", imageView);
	}
	/**
	 * Hands a URL to NetworkImageView so the shared ImageLoader and bitmap cache handle fetching,
	 * caching and recycling for the view.
	 */
	public void getImage(String photoName, String sizeMode, @NotNull NetworkImageView imageView) {
		final Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("GetAnyImage.aspx")
				.appendQueryParameter("image", photoName)
				.appendQueryParameter("sizemode", sizeMode);
		// The width and height tokens are concatenated after build() rather than added with
		// appendQueryParameter, so their percent signs reach the URL unescaped instead of being
		// encoded as %25.
		imageView.setImageUrl(builder.build().toString() + "&width=%w&height=%h", imageLoader);
	}
	/**
	 * photoName is passed straight through as the full image URL, with nothing from baseUrl added.
	 */
	public void getChatImage(String photoName, @NotNull NetworkImageView imageView) {
		imageView.setImageUrl(photoName, imageLoader);
	}
	
	/**
	 * Fetches one bitmap outside any view and delivers it to the listener, always with
	 * isIntermediate false. Unlike the JSON calls it adds no session parameters.
	 */
	public void getImage(String photoName, int width, int height, String sizeMode, final WebServiceListener<Bitmap> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("GetAnyImage.aspx")
				.appendQueryParameter("image", photoName)
				.appendQueryParameter("sizemode", sizeMode);
		builder.appendQueryParameter("width", String.valueOf(width));
		builder.appendQueryParameter("height", String.valueOf(height));


		// Max width and height of 0 make Volley decode the image at its full size, and RGB_565
		// uses 2 bytes per pixel, half the cost of ARGB_8888.
		final Request<Bitmap> request = new ImageRequest(builder.toString(),
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						listener.onCompleted(bitmap, false);
					}
				},
				0, 0, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listener.onError(volleyError);
					}
				});
		// Set before the request is queued so the queue sees the policy when it dispatches.
		request.setCachePolicy(Request.CACHE_FIRST | Request.CACHE_STORE);
		requestQueue.add(request);
	}
	/**
	 * Joins only the scheme and host of baseUrl with uri, so uri must begin with a slash and is
	 * resolved from the host root, not from baseUrl's path.
	 */
	public ImageLoader.ImageContainer getImage(String uri, ImageLoader.ImageListener listener) {
		return imageLoader.get(baseUrl.getScheme() + "://" + baseUrl.getHost() + uri, listener);
	}

	/**
	 * Pages upcoming fixtures in ascending date order. With lastItem null it fetches the first
	 * page; otherwise the filter asks only for rows that sort after lastItem, so each call needs
	 * the last fixture of the previous page.
	 */
	public void getFixtures(String compId, int pageSize, @Nullable Fixture lastItem, Object tag, @NotNull final WebServiceListener<List<Fixture>> listener) {
		// Example: if the last fixture has date D and Match_ID 42, the filter is Period='PreMatch'
		// AND (Match_Date>'D' OR (Match_Date='D' AND Match_ID>42)), so fixtures that share D are
		// still split by id and none is skipped or repeated.
		String filter = "Period='PreMatch'" + (lastItem == null ? "" : " AND (Match_Date>'" + dateFormat.format(lastItem.getMatchDate()) + "' " +
				"OR (Match_Date='" + dateFormat.format(lastItem.getMatchDate()) + "' AND Match_ID>" + lastItem.getMatchId() + "))");
		// The first page and later pages use different cache policies, chosen only by whether
		// lastItem is null.
		getCompetitionFixturesPaged(compId, pageSize, "Match_Date ASC, Match_ID ASC", filter, lastItem == null ? Request.CACHE_THEN_NETWORK | Request.CACHE_PERSIST : Request.CACHE_FIRST, tag, listener);
	}
	/**
	 * Pages fixtures that are no longer pre-match; isLive switches both the sort key and the
	 * filter column between FA_LastUpdate and Match_Date.
	 */
	public void getResults(String compId, int pageSize, @Nullable Fixture lastItem, Object tag, boolean isLive, @NotNull final WebServiceListener<List<Fixture>> listener) {
		String sortOrder = isLive ? "FA_LastUpdate DESC, Match_ID ASC" : "Match_Date DESC, Match_ID ASC";
		String filter;
		// In live mode the cursor is lastItem's FA_LastUpdate; e.g. update time U and Match_ID 7
		// gives Period<>'PreMatch' AND (FA_LastUpdate>'U' OR (FA_LastUpdate='U' AND Match_ID>7)).
		if(isLive){
		    filter = "Period<>'PreMatch'" + (lastItem == null ? "" : " AND (FA_LastUpdate>'" + dateFormat.format(lastItem.getFaLastUpdate()) + "' " +
                    "OR (FA_LastUpdate='" + dateFormat.format(lastItem.getFaLastUpdate()) + "' AND Match_ID>" + lastItem.getMatchId() + "))");
		}else{
		    // Dates run descending here, so the cursor asks for earlier Match_Date values, with
		    // Match_ID greater than the last one breaking ties to match the ascending id order.
		    filter = "Period<>'PreMatch'" + (lastItem == null ? "" : " AND (Match_Date<'" + dateFormat.format(lastItem.getMatchDate()) + "' " +
                    "OR (Match_Date='" + dateFormat.format(lastItem.getMatchDate()) + "' AND Match_ID>" + lastItem.getMatchId() + "))");
		}
		getCompetitionFixturesPaged(compId, pageSize, sortOrder, filter, lastItem == null ? Request.CACHE_THEN_NETWORK | Request.CACHE_PERSIST : Request.CACHE_FIRST, tag, listener);
	}
	/**
	 * Shared sender for fixtures and results; PageNo is always 0 because paging is done by the
	 * caller's filter, not by page numbers.
	 */
	private void getCompetitionFixturesPaged(String compId, int pageSize, String order, @Nullable String filter, int cachePolicy, Object tag, @NotNull final WebServiceListener<List<Fixture>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetCompetitionFixturesPagedv2Android");
		builder.appendQueryParameter("Competition_ID", compId);
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		// Season_ID is sent empty rather than left out.
		builder.appendQueryParameter("Season_ID", "");
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", order);
		// Appended even when filter is null; the builder then carries whatever it makes of a null
		// value.
		builder.appendQueryParameter("Filter", filter);
		callService(Request.Method.GET, builder, tag, cachePolicy, new TypeToken<List<Fixture>>() {}, listener);
	}
	
	/**
	 * Prediction entries for one week; lastItem is not used to build a cursor here, it only
	 * switches the cache policy, and the caller supplies the whole filter.
	 */
	public void getBTBCompetition(int pageSize, int weekNumber,@Nullable String filter , @Nullable FAPredict lastItem, Object tag, @NotNull final WebServiceListener<List<FAPredict>> listener) {
        int cachePolicy = lastItem == null ? Request.CACHE_THEN_NETWORK | Request.CACHE_PERSIST : Request.CACHE_FIRST;
        Uri.Builder builder = baseUrl.buildUpon()
                .appendPath("famServices.asmx")
                .appendPath("BTB_GetCompetitionForWeek");
        builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
        builder.appendQueryParameter("PageNo", "0");
        builder.appendQueryParameter("SortOrder", "");
        builder.appendQueryParameter("weekNumber", String.valueOf(weekNumber));
        builder.appendQueryParameter("Filter", filter);
        callService(Request.Method.GET, builder, tag, cachePolicy, new TypeToken<List<FAPredict>>() {}, listener);
    }

    /**
     * Leaderboard query with a caller-built filter; it always uses CACHE_THEN_NETWORK, with no
     * persist flag and no first-page distinction.
     */
    public void getBTBCompTable( int pageSize, @Nullable String filter, Object tag, @NotNull final WebServiceListener<List<PlayTableItem>> listener) {
        Uri.Builder builder = baseUrl.buildUpon()
                .appendPath("famServices.asmx")
                .appendPath("BTB_GetLeaderboard");
        builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
        builder.appendQueryParameter("PageNo", "0");
        builder.appendQueryParameter("SortOrder", "");
        builder.appendQueryParameter("Filter", filter);
        callService(Request.Method.GET, builder, tag, Request.CACHE_THEN_NETWORK, new TypeToken<List<PlayTableItem>>() {}, listener);
    }

    /**
     * Pages goals newest first with Timestamp DESC, FG_ID ASC; only later pages get a filter, and
     * the first page sends an empty one.
     */
    public void getCompetitionGoals(String compId, int pageSize, @Nullable Goal lastItem, Object tag, @NotNull final WebServiceListener<List<Goal>> listener) {
        Uri.Builder builder = baseUrl.buildUpon()
                .appendPath("famServices.asmx")
                .appendPath("GetCompetitionGoals");
        builder.appendQueryParameter("C_ID", compId);
        builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
        builder.appendQueryParameter("PageNo", "0");
        builder.appendQueryParameter("SortOrder", "Timestamp DESC, FG_ID ASC");
        if(lastItem == null){
            builder.appendQueryParameter("Filter", "");
            callService(Request.Method.GET, builder, tag, Request.CACHE_THEN_NETWORK | Request.CACHE_PERSIST, new TypeToken<List<Goal>>() {}, listener);
        }else{
            // Besides the cursor on lastItem, the filter caps Timestamp below the current UTC
            // time, so goals stamped in the future are left out of later pages. Example: now N,
            // last goal at T with FG_ID 3 gives Timestamp<'N' AND (Timestamp<'T' OR (Timestamp='T'
            // AND FG_ID>3)).
            String filter = "Timestamp<'" + dateFormat.format(new Date()) + "' AND (Timestamp<'" + dateFormat.format(lastItem.getTimeStamp()) + "' " +
                    "OR (Timestamp='" + dateFormat.format(lastItem.getTimeStamp()) + "' AND FG_ID>" + lastItem.getGoalId() + "))";
            builder.appendQueryParameter("Filter", filter);
            callService(Request.Method.GET, builder, tag, Request.CACHE_FIRST, new TypeToken<List<Goal>>() {}, listener);
        }
    }
	
	/**
	 * Standings ordered by position; lastItem only chooses the cache policy. The null tag means
	 * cancel cannot single this request out.
	 */
	public void getCompetitionStandingsPaged(String compId, int pageSize, @Nullable StandingRound lastItem, @NotNull final WebServiceListener<List<StandingRound>> listener) {
		int cachePolicy = lastItem == null ? Request.CACHE_THEN_NETWORK | Request.CACHE_PERSIST : Request.CACHE_FIRST;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetCompetitionStandingsPagedGroup");
		builder.appendQueryParameter("Competition_ID", compId);
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("Season_ID", "");
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", "Position ASC");
		builder.appendQueryParameter("Filter", "");
		callService(Request.Method.GET, builder, null, cachePolicy, new TypeToken<List<StandingRound>>() {}, listener);
	}
	/**
	 * All paging values arrive as caller strings and go out unchanged; cache policy 0 means only
	 * the storage flags that callService adds are set.
	 */
	public void getCompetitionTeamsPaged(String compId, String langId, String seasonId, String pageSize, String pageNo, String sortOrder, String filter, @NotNull final WebServiceListener<List<Team>> listener) {
		int cachePolicy = 0;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetCompetitionTeamsPagedForSeason");
		builder.appendQueryParameter("Competition_ID", compId);
		builder.appendQueryParameter("PageSize", pageSize);
		builder.appendQueryParameter("PageNo", pageNo);
		builder.appendQueryParameter("SortOrder", sortOrder);
		builder.appendQueryParameter("Filter", filter);
		builder.appendQueryParameter("Lang_ID", langId);
		builder.appendQueryParameter("Season_id", seasonId);

		callService(Request.Method.GET, builder, null, cachePolicy, new TypeToken<List<Team>>() {}, listener);
	}
	
	/**
	 * Sends the caller's language as Lang_ID; when a session exists callService appends its own
	 * Lang_ID as well.
	 */
	public void getCountriesAndLeagues(String lang, @NotNull final WebServiceListener<List<CountryAndLeague>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetCountriesAndLeagues");
		builder.appendQueryParameter("Lang_ID", lang);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<List<CountryAndLeague>>() {}, listener);
	}
	/**
	 * competitionId is accepted but never added to the query; the request is keyed by locale,
	 * language and season.
	 */
	public void getCompetitionsAndTeams(String competitionId, String localeId, String language, String season, @NotNull final WebServiceListener<List<Competitions>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetCompetitionsAndTeams");
		builder.appendQueryParameter("Locale_id", localeId);
		builder.appendQueryParameter("Lang_ID", language);
		builder.appendQueryParameter("Season_id", season);

		// Goes through the variant that adds no Lang_ID, since this call already carries the
		// language parameter.
		callServiceForCompetitionsAndTeams(Request.Method.GET, builder, null, 0, new TypeToken<List<Competitions>>() {}, listener);
	}

	/**
	 * Returns a single LeagueCompetitions object rather than a list.
	 */
	public void getInitialSetupForCountry(String localeId, String countryCode, @NotNull final WebServiceListener<LeagueCompetitions> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetInitialSetupForCountry");
		builder.appendQueryParameter("Locale_id", localeId);
		builder.appendQueryParameter("CountryCode", countryCode);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<LeagueCompetitions>() {}, listener);
	}

	/**
	 * Has no parameters of its own, so it relies on callService adding the session identity.
	 */
	public void getUserAlbum(@NotNull final WebServiceListener<List<TeamUserGroup>> listener) {
		Uri.Builder builder = baseUrl.buildUpon().appendPath("famServices.asmx").appendPath("GetUserAlbum");
		callService(Request.Method.GET, builder, null, 0, new TypeToken<List<TeamUserGroup>>() {}, listener);
	}
	
	
	/**
	 * Like the other match-detail calls below, this builds its GsonRequest directly instead of
	 * using callService, so no session parameters are added and only the flags set here apply.
	 * Lang_id is fixed to EN whatever the device locale is.
	 */
	public void getMatchTimeLine (String matchID,String pageSize, @NotNull final WebServiceListener<List<TimeLine>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetMatchTimeLine");
		builder.appendQueryParameter("Match_ID", matchID);
		builder.appendQueryParameter("Lang_id", "EN");
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", String.valueOf(0));
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("returnJson", "3");
		builder.appendQueryParameter("Filter", "");
		GsonRequest<List<TimeLine>> request = new GsonRequest<List<TimeLine>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<TimeLine>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_FIRST);
		requestQueue.add(request);
	}
	
	/**
	 * Asks for commentary in the device's current language through the Filter, using returnJson 1
	 * instead of the 3 that callService sends.
	 */
	public void getMatchCommentary (String matchID,String pageSize, @NotNull final WebServiceListener<List<Commentary>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetMatchCommentary");
		builder.appendQueryParameter("Match_ID", matchID);
		builder.appendQueryParameter("PageSize", pageSize);
		builder.appendQueryParameter("PageNo", String.valueOf(0));
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("returnJson", "1");
		builder.appendQueryParameter("Filter", "Lang_id='" + context.getResources().getConfiguration().locale.getLanguage() + "'");
		GsonRequest<List<Commentary>> request = new GsonRequest<List<Commentary>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<Commentary>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_FIRST);
		requestQueue.add(request);
	}
	
	/**
	 * The Filter limits the reply to a fixed set of ten statistic types; a new statistic has to be
	 * added to this list before the server returns it.
	 */
	public void getMatchTeamStats (String matchID, String pageSize, @NotNull final WebServiceListener<List<TeamStats>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetMatchTeamStats");
		builder.appendQueryParameter("Match_ID", matchID);

		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", String.valueOf(0));
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("returnJson", "1");
		builder.appendQueryParameter("Filter", "StatType in ('possession_percentage','won_corners','ontarget_scoring_att','total_scoring_att','total_pass','accurate_pass','total_tackle','won_tackle','total_yel_card','total_red_card')");

		GsonRequest<List<TeamStats>> request = new GsonRequest<List<TeamStats>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<TeamStats>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_FIRST);
		requestQueue.add(request);
	}
	
	/**
	 * Goals for one match in ascending FG_ID order, with the cache-first policy shared by the
	 * other match-detail calls.
	 */
	public void getMatchGoals(String matchID,String pageSize, @NotNull final WebServiceListener<List<MatchGoal>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetMatchgoals");
		builder.appendQueryParameter("Match_ID", matchID);
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", String.valueOf(0));
		builder.appendQueryParameter("SortOrder", "FG_ID ASC");
		builder.appendQueryParameter("returnJson", "1");
		builder.appendQueryParameter("Filter", "");
		GsonRequest<List<MatchGoal>> request = new GsonRequest<List<MatchGoal>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<MatchGoal>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_FIRST);
		requestQueue.add(request);
	}
	
	/**
	 * Pre-match report in English; unlike its neighbours it uses a full cache policy that includes
	 * the store, fallback and persist flags.
	 */
	public void getPreMatchEd(String matchID,int pageSize, @NotNull final WebServiceListener<List<Report>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetPreMatchEd");
		builder.appendQueryParameter("Match_ID", matchID);
		builder.appendQueryParameter("Lang_id", "EN");
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", String.valueOf(0));
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("returnJson", "1");
		builder.appendQueryParameter("Filter", "");
		GsonRequest<List<Report>> request = new GsonRequest<List<Report>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<Report>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_THEN_NETWORK | Request.CACHE_STORE | Request.CACHE_FALLBACK | Request.CACHE_PERSIST);
		requestQueue.add(request);
	}
	
	/**
	 * The tag argument is not applied: setTag(null) below means cancel(tag) cannot reach this
	 * request.
	 */
	public void getPreviousEncountersByMatchID(String matchID,int pageSize, Object tag, @NotNull final WebServiceListener<List<Encounter>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetPreviousEncountersByMatchID");
		builder.appendQueryParameter("Match_ID", matchID);
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", String.valueOf(0));
		builder.appendQueryParameter("SortOrder", "Match_Date DESC");
		builder.appendQueryParameter("returnJson", "1");
		builder.appendQueryParameter("Filter", "");
		GsonRequest<List<Encounter>> request = new GsonRequest<List<Encounter>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<Encounter>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_FIRST);
		requestQueue.add(request);
	}
	
	/**
	 * Same shape as the other match-detail calls: match id, page size, PageNo 0 and an empty sort
	 * and filter.
	 */
	public void getRecentPerformance (String matchID,int pageSize, @NotNull final WebServiceListener<List<Performance>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetRecentPerformance");
		builder.appendQueryParameter("Match_ID", matchID);
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", String.valueOf(0));
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("returnJson", "1");
		builder.appendQueryParameter("Filter", "");
		GsonRequest<List<Performance>> request = new GsonRequest<List<Performance>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<Performance>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_FIRST);
		requestQueue.add(request);
	}

	
	/**
	 * The assert documents the need for a session but checks only when Java assertions are
	 * enabled; without one, no identity parameters are sent.
	 */
	public void getUser(@NotNull final WebServiceListener<User> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetUserAndroid");
		callService(Request.Method.GET, builder, null, Request.CACHE_THEN_NETWORK, new TypeToken<User>() {}, listener);
	}
	/**
	 * Pages the user's live feed with keyset filtering on eventDate and I_ID. The first page uses
	 * CACHE_THEN_NETWORK without the persist flag.
	 */
	public void getLiveFeed(int pageSize, int pageNumber, @Nullable Live lastItem, Object tag, @NotNull final WebServiceListener<List<Live>> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetLiveFeedNoHeaders");
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("TZOffset", "0");
		builder.appendQueryParameter("SortOrder", "");
		if (lastItem == null) {
			builder.appendQueryParameter("Filter", "");
			callService(Request.Method.GET, builder, tag, Request.CACHE_THEN_NETWORK, new TypeToken<List<Live>>() {}, listener);
		} else {
			// Example: last item at E with I_ID 11 gives eventDate<'E' OR (eventDate='E' AND
			// I_ID>11); the expression has no outer parentheses because nothing is combined with
			// it.
			String filter = "eventDate<'" + dateFormat.format(lastItem.getEventDate()) + "' OR (eventDate='" + dateFormat.format(lastItem.getEventDate()) + "' AND I_ID>" + lastItem.getItemId() + ")";
			builder.appendQueryParameter("Filter", filter);
			callService(Request.Method.GET, builder, tag, Request.CACHE_FIRST, new TypeToken<List<Live>>() {}, listener);
		}
	}
	/**
	 * News paging mirrors the other keyset lists, but the server parameter is named strFilter
	 * instead of Filter.
	 */
	public void getUserNews(long nID, int pageSize, @Nullable News lastItem, Object tag, @NotNull final WebServiceListener<List<News>> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetUserNews");
		builder.appendQueryParameter("N_ID", String.valueOf(nID));
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", "PubDate DESC, N_ID ASC");
		if (lastItem == null) {
			builder.appendQueryParameter("strFilter", "");
			callService(Request.Method.GET, builder, tag, Request.CACHE_THEN_NETWORK | Request.CACHE_PERSIST, new TypeToken<List<News>>() {}, listener);
		} else {
			String filter = "PubDate<'" + dateFormat.format(lastItem.getPubDate()) + "' OR (PubDate='" + dateFormat.format(lastItem.getPubDate()) + "' AND N_ID>" + lastItem.getNId() + ")";
			builder.appendQueryParameter("strFilter", filter);
			callService(Request.Method.GET, builder, tag, Request.CACHE_FIRST, new TypeToken<List<News>>() {}, listener);
		}
	}

	/**
	 * String.valueOf turns a null email into the text "null" rather than leaving the parameter
	 * out; the lang_id sent is the device language.
	 */
	public void sendPasswordReminder(String newUserEmail,@NotNull final WebServiceListener<String> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("FAForgotPassword");
		builder.appendQueryParameter("email", String.valueOf(newUserEmail));
		builder.appendQueryParameter("lang_id", context.getResources().getConfiguration().locale.getLanguage());
		callService(Request.Method.GET, builder, null, 0, new TypeToken<String>() {}, listener);
	}

	/**
	 * Ends the session in memory, in this class's preference file, in the social-login key
	 * preferences and in the Volley disk cache, so responses cached for one user are not served to
	 * the next.
	 */
	public void logoutUser() {
		assert userId != null;
		userId = null;
		userGuid = null;
		langId = null;
		versionName = null;
		// The file name comes from the runtime class; commit writes synchronously, so the data is
		// gone before the method returns.
		context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).edit().clear().commit();

		//Clear the FB user keys here.
		context.getSharedPreferences(context.getResources().getString(R.string.fb_user_keys), Context.MODE_PRIVATE).edit().clear().commit();

		// Clearing the whole request cache also drops cached data that does not depend on the
		// user.
		requestQueue.getCache().clear();
	}
	
	
	/**
	 * Logs in and, on success, stores the returned session before passing the user on. CACHE_SKIP
	 * plus the storage flags from callService sets this request's cache policy.
	 */
	public void faUserLogin(String newUserEmail, String newUserPassword, String facebookId, @NotNull final WebServiceListener<User> listener){

		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("FAUserLogin");
		builder.appendQueryParameter("Email", newUserEmail);
		builder.appendQueryParameter("Password", newUserPassword);
		builder.appendQueryParameter("FacebookId", facebookId);
		builder.appendQueryParameter("language", context.getResources().getConfiguration().locale.getLanguage());
		builder.appendQueryParameter("locale", context.getResources().getConfiguration().locale.getCountry());
		callService(Request.Method.GET, builder, null, Request.CACHE_SKIP,
				new TypeToken<User>() {}, new WebServiceListener<User>() {
					// Session fields are set first and persisted next, so by the time the caller's
					// listener runs, isLoggedIn and every later request already see the new user.
					@Override
					public void onCompleted(@NotNull final User user, final boolean isIntermediate) {
						userId = user.getUserId();
						userGuid = user.getUserGuid();
						langId = user.getLangId();
						try {
							// Recording the installed version is what lets isLoggedIn end this
							// session after the app is updated; if the lookup fails the old value
							// remains.
							versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {}
						// Keys and file name must match what the public constructor reads back, or
						// the session will not survive a restart.
						context.getSharedPreferences(WebServiceClient.class.getName(), Context.MODE_PRIVATE).edit().putLong("userId", userId).putString("userGuid", userGuid).putString("langId", langId).putString("versionName", versionName).commit();
						listener.onCompleted(user, isIntermediate);
					}
					@Override
					public void onError(Exception e) {
						listener.onError(e);
					}
				});
	}
	
	/**
	 * Registers a new account and starts a session from the returned user in the same way as
	 * faUserLogin; the device language and country are sent as Language and Locale.
	 */
	public void faUserSignup (String firstname,String lastname,String password,String DOB,String email,String facebookId, String facebookToken, String mobile,String facebookEmail,String gender,  @NotNull final WebServiceListener<User> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("FAUserSignup");
		builder.appendQueryParameter("Firstname", firstname);
		builder.appendQueryParameter("Lastname", lastname);
		builder.appendQueryParameter("Password", password);
		builder.appendQueryParameter("DOB", DOB);
		builder.appendQueryParameter("Email", email);
		builder.appendQueryParameter("FacebookId", facebookId);
		builder.appendQueryParameter("FacebookToken", facebookToken);
		builder.appendQueryParameter("Mobile", mobile);
		builder.appendQueryParameter("FacebookEmail", facebookEmail);
		builder.appendQueryParameter("Gender", gender);
		builder.appendQueryParameter("Language", context.getResources().getConfiguration().locale.getLanguage());
		builder.appendQueryParameter("Locale", context.getResources().getConfiguration().locale.getCountry());
		callService(Request.Method.GET, builder, null, Request.CACHE_SKIP,
				new TypeToken<User>() {}, new WebServiceListener<User>() {
					@Override
					public void onCompleted(@NotNull final User user, final boolean isIntermediate) {
						userId = user.getUserId();
						userGuid = user.getUserGuid();
						langId = user.getLangId();
						try {
							versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {}
						context.getSharedPreferences(WebServiceClient.class.getName(), Context.MODE_PRIVATE).edit().putLong("userId", userId).putString("userGuid", userGuid).putString("langId", langId).putString("versionName", versionName).commit();
						listener.onCompleted(user, isIntermediate);
					}

					@Override
					public void onError(Exception e) {
						listener.onError(e);
					}
				});
	}

	/**
	 * Social-login path that registers or logs in with the full profile and then saves the session
	 * exactly as the other login calls do. facebookUsername is sent under FacebookUsername and
	 * spare1 to spare3 go out unchanged.
	 */
	public void loginRegisterFacebookUser (String newUserEmail,String firstname,String lastname,String userName,String password,String facebookUsername,String clue,String mobile,String facebookToken,String deviceToken,String dob,String gender,String country_Code,String spare1,String spare2,String spare3, @NotNull final WebServiceListener<User>listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("LoginRegisterFacebookUser3");
		builder.appendQueryParameter("Email", newUserEmail);
		builder.appendQueryParameter("Firstname", firstname);
		builder.appendQueryParameter("Lastname", lastname);
		builder.appendQueryParameter("Username", userName);
		builder.appendQueryParameter("Password", password);
		builder.appendQueryParameter("Clue", clue);
		builder.appendQueryParameter("Mobile", mobile);
		builder.appendQueryParameter("Language", context.getResources().getConfiguration().locale.getLanguage());
		builder.appendQueryParameter("Locale", context.getResources().getConfiguration().locale.getCountry());
		builder.appendQueryParameter("FacebookToken", facebookToken);
		builder.appendQueryParameter("DeviceToken",deviceToken);
		builder.appendQueryParameter("DOB", dob);
		builder.appendQueryParameter("Gender",gender);
		builder.appendQueryParameter("FacebookUsername",facebookUsername);
		builder.appendQueryParameter("CountryCode",country_Code);
		builder.appendQueryParameter("Spare1",spare1);
		builder.appendQueryParameter("Spare2",spare2);
		builder.appendQueryParameter("Spare3",spare3);
		callService(Request.Method.GET, builder, null, Request.CACHE_SKIP,
				new TypeToken<User>() {}, new WebServiceListener<User>() {
					@Override
					public void onCompleted(@NotNull final User user, final boolean isIntermediate) {
						userId = user.getUserId();
						userGuid = user.getUserGuid();
						langId = user.getLangId();
						try {
							versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {}
						context.getSharedPreferences(WebServiceClient.class.getName(), Context.MODE_PRIVATE).edit().putLong("userId", userId).putString("userGuid", userGuid).putString("langId", langId).putString("versionName", versionName).commit();
						listener.onCompleted(user, isIntermediate);
					}

					@Override
					public void onError(Exception e) {
						listener.onError(e);
					}
				});
	}





	/**
	 * Posts a chat message and receives a page of messages in one round trip. parentMessage
	 * chooses the reply target, with 0 meaning top level. filter is a prefix such as CommentDate>'
	 * that the cursor date completes, and it is only read when lastItem is set.
	 */
	private void postChatMessage(@Nullable ChatMessage parentMessage, String order, String filter, String currentFilter, String message, int pageSize, @Nullable ChatMessage lastItem, @NotNull final WebServiceListener<List<ChatMessage>> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("PostChatMessageAndroid");
		builder.appendQueryParameter("C_ID", "0");
		builder.appendQueryParameter("F_U_ID", "0");
		builder.appendQueryParameter("Match_ID", "0");
		// A null parent sends R_C_ID 0; otherwise the parent's C_ID makes the new message a reply
		// to it.
		builder.appendQueryParameter("R_C_ID", parentMessage == null ? "0" : String.valueOf(parentMessage.getCID()));
		builder.appendQueryParameter("Comment", message);
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", order);
		// With no cursor, the caller's filter goes out as is; postKickstarter always takes this
		// path.
		if (lastItem == null) {
			builder.appendQueryParameter("Filter", currentFilter);
			callService(Request.Method.GET, builder, null, Request.CACHE_THEN_NETWORK, new TypeToken<List<ChatMessage>>() {}, listener);
		} else {
			// Example: currentFilter R_C_ID=5, last comment at D with C_ID 9 and prefix
			// CommentDate>' give R_C_ID=5 AND (CommentDate>'D' OR (CommentDate='D' AND C_ID>9)).
			// With a null currentFilter the result starts at the opening parenthesis.
			String actualFilter = (currentFilter != null ? currentFilter + " AND (" : "(") + filter + dateFormat.format(lastItem.getCommentDate()) + "' OR (CommentDate='" + dateFormat.format(lastItem.getCommentDate()) + "' AND C_ID>" + lastItem.getCID() + "))";
			builder.appendQueryParameter("Filter", actualFilter);
			// Both branches use the same cache policy; only the filter differs.
			callService(Request.Method.GET, builder, null, Request.CACHE_THEN_NETWORK, new TypeToken<List<ChatMessage>>() {}, listener);
		}
	}


	/**
	 * Submits prediction entries, sent as Entries in the message argument, and gets back a list of
	 * predictions. It builds its request directly, so the session parameters are added here rather
	 * than by callService. The Comment parameter is always empty.
	 */
	public void postGamePredictions(String message,@Nullable ChatMessage parentMessage, String predict, int pageSize, @NotNull final WebServiceListener<List<FAPredict>> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("BTB_SubmitEntries");
		builder.appendQueryParameter("Comment", "");
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("Filter", "");
		// Identity parameters are added only when a session exists, so a logged-out call still
		// goes out without them.
		if (userId != null) {
			builder.appendQueryParameter("U_ID", String.valueOf(userId));
			builder.appendQueryParameter("U_GUID", userGuid);
			builder.appendQueryParameter("Lang_ID", langId);
		}
		builder.appendQueryParameter("returnJson", "3");
		builder.appendQueryParameter("Entries", message);
		GsonRequest<List<FAPredict>> request = new GsonRequest<List<FAPredict>>(Request.Method.GET, builder.build().toString(), new TypeToken<List<FAPredict>>() {}, null, listener);
		request.setTag(null);
		request.setCachePolicy(Request.CACHE_THEN_NETWORK | Request.CACHE_STORE | Request.CACHE_FALLBACK);
		requestQueue.add(request);

	}

	/**
	 * Posts a new top-level thread and reloads top-level threads ordered by latest activity; with
	 * no cursor, the null filter prefix is never read.
	 */
	public void postKickstarter(@Nullable ChatMessage parentMessage, String message, int pageSize,  @NotNull final WebServiceListener<List<ChatMessage>> listener) {
		postChatMessage(parentMessage, "LastComment DESC, C_ID ASC", null, "R_C_ID=0", message, pageSize, null, listener);
	}

	/**
	 * Posts a reply and fetches the conversation after lastChatMessage in ascending comment order,
	 * so the cursor asks for later comments.
	 */
	public void postComment(@Nullable ChatMessage parentMessage, String currentFilter, String message, int pageSize, @Nullable ChatMessage lastChatMessage, @NotNull final WebServiceListener<List<ChatMessage>> listener) {
		String filter =  "CommentDate>'";
		postChatMessage(parentMessage, "CommentDate ASC, C_ID ASC", filter, currentFilter, message, pageSize, lastChatMessage, listener);
	}

	/**
	 * Posts a message and receives a single ImageChatMessage back. imageAttached goes out as a
	 * number and ImageOrientation is sent as given. The reply listing is fixed to top-level
	 * threads by R_C_ID=0.
	 */
	public void postChatMessageReturnCID (int imageAttached,@Nullable ImageChatMessage chatMessage,String imageOrientation, String message,int pageSize, @NotNull final WebServiceListener<ImageChatMessage> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("PostChatMessageReturnCID");
		builder.appendQueryParameter("C_ID", "0");
		builder.appendQueryParameter("F_U_ID", "0");
		builder.appendQueryParameter("Match_ID", "0");
		// For this call the parent id comes from getChatId on an ImageChatMessage, not from
		// getCID.
		builder.appendQueryParameter("R_C_ID", chatMessage == null ? "0" : String.valueOf(chatMessage.getChatId()));
		builder.appendQueryParameter("Comment", message);
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("AttachedImage", String.valueOf(imageAttached));
		builder.appendQueryParameter("ImageOrientation", imageOrientation);
		builder.appendQueryParameter("SortOrder", "LastComment DESC, C_ID ASC");
		builder.appendQueryParameter("Filter", "R_C_ID=0");
		callService(Request.Method.GET, builder, null, Request.CACHE_THEN_NETWORK, new TypeToken<ImageChatMessage>() {}, listener);
	}
	/**
	 * Lists top-level chats by latest activity; the LastComment<' prefix is what makes getChats
	 * use LastComment as the tie column. The first page uses CACHE_THEN_NETWORK and later pages
	 * use CACHE_FIRST.
	 */
	public void getChatMessages(int pageSize, @Nullable ChatMessage lastChatMessage, String sortOrder, @Nullable String currentFilter, Object tag, @NotNull final WebServiceListener<List<ChatMessage>> listener) {
		String partFilter = "LastComment<'";
		int cachePolicy = lastChatMessage == null ? Request.CACHE_THEN_NETWORK : Request.CACHE_FIRST;
		getChats(pageSize, lastChatMessage, sortOrder, partFilter, currentFilter, tag, cachePolicy, listener);
	}
	/**
	 * Loads one conversation identified by cID. Every page uses CACHE_SKIP, and only the first
	 * page adds CACHE_PERSIST.
	 */
	public void getChatComments(int pageSize,@Nullable ChatMessage lastChatMessage, int cID,String sortOrder ,@Nullable String currentFilter, Object tag, @NotNull final WebServiceListener<List<ChatMessage>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetChatConversation");
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("C_ID", String.valueOf(cID));
		builder.appendQueryParameter("SortOrder", sortOrder);
		if (lastChatMessage == null) {
			builder.appendQueryParameter("Filter", currentFilter);
			callService(Request.Method.GET, builder, tag, Request.CACHE_SKIP | Request.CACHE_PERSIST, new TypeToken<List<ChatMessage>>() {}, listener);
		} else {
			// Example: currentFilter null, last comment at D with C_ID 4 gives (CommentDate>'D' OR
			// (CommentDate='D' AND C_ID>4)), returning comments newer than the last one shown.
			String filter = (currentFilter != null ? currentFilter + " AND (" : "(") + "CommentDate>'" +dateFormat.format(lastChatMessage.getCommentDate()) + "' OR (CommentDate='" + dateFormat.format(lastChatMessage.getCommentDate()) + "' AND C_ID>" + lastChatMessage.getCID() + "))";
			builder.appendQueryParameter("Filter", filter);
			callService(Request.Method.GET, builder, tag, Request.CACHE_SKIP, new TypeToken<List<ChatMessage>>() {}, listener);
		}
	}

	/**
	 * Shared pager for top-level chats; cachePolicy comes from the caller, and the first page also
	 * ORs in CACHE_PERSIST. filter must be non-null whenever lastItem is set, because equals is
	 * called on it.
	 */
	private void getChats(int pageSize,@Nullable ChatMessage lastItem, String order, String filter, @Nullable String currentFilter, Object tag, int cachePolicy, @NotNull final WebServiceListener<List<ChatMessage>> listener){
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetChatTopLevelChats");
		builder.appendQueryParameter("PageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", order);
		if (lastItem == null) {
			builder.appendQueryParameter("Filter", currentFilter);
			callService(Request.Method.GET, builder, tag, cachePolicy | Request.CACHE_PERSIST, new TypeToken<List<ChatMessage>>() {}, listener);
		} else {
			String actualFilter;
			// The prefix string decides which column breaks ties: LastComment when the prefix
			// names it, CommentDate otherwise. In both cases the cursor value comes from
			// getCommentDate.
			if(filter.equals("LastComment<'")) {
				actualFilter = (currentFilter != null ? currentFilter + " AND (" : "(") + filter +  dateFormat.format(lastItem.getCommentDate()) + "' OR (LastComment='" + dateFormat.format(lastItem.getCommentDate()) + "' AND C_ID>" + lastItem.getCID() + "))";
			}else{
				actualFilter = (currentFilter != null ? currentFilter + " AND (" : "(") + filter + dateFormat.format(lastItem.getCommentDate()) + "' OR (CommentDate='" +dateFormat.format(lastItem.getCommentDate()) + "' AND C_ID>" + lastItem.getCID() + "))";
			}
			builder.appendQueryParameter("Filter", actualFilter);
			callService(Request.Method.GET, builder, tag, cachePolicy, new TypeToken<List<ChatMessage>>() {}, listener);
		}
	}

	/**
	 * Cancels queued and running requests whose tag equals tag; calls made with a null tag cannot
	 * be reached this way.
	 */
	public void cancel(Object tag) {
		requestQueue.cancelAll(tag);
	}
	
	/**
	 * Registers the push token with deviceType fixed to 1; the response is parsed as a
	 * StickerChangedMessage.
	 */
	public void postNotificationToken(String token, @NotNull final WebServiceListener<StickerChangedMessage> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("PostNotificationTokenDevice");
		builder.appendQueryParameter("deviceType", "1");
		builder.appendQueryParameter("token", token);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<StickerChangedMessage>() {}, listener);
	}
	
	/**
	 * User search capped at 20 results on page 0; the caller's tag allows cancellation, for
	 * example when the search text changes.
	 */
	public void searchFAUsers(String searchString, Object tag, @NotNull final WebServiceListener<List<User>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("SearchFAUsers");
		builder.appendQueryParameter("SearchString", searchString);
		builder.appendQueryParameter("PageSize", "20");
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("Filter", "");
		callService(Request.Method.GET, builder, tag, 0, new TypeToken<List<User>>() {}, listener);
	}

	/**
	 * The Filter embeds the current userId to list pending requests (Status='P') for this user, so
	 * a session must exist; the page size is fixed at 20.
	 */
	public void getFriendsMin(Object tag, @NotNull final WebServiceListener<List<Friend>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetFriendsMin");
		builder.appendQueryParameter("PageSize", "20");
		builder.appendQueryParameter("PageNo", "0");
		builder.appendQueryParameter("SortOrder", "");
		builder.appendQueryParameter("Filter", "Status='P' AND F_U_ID=" + userId);
		callService(Request.Method.GET, builder, tag, 0, new TypeToken<List<Friend>>() {}, listener);
	}

	/**
	 * Sends the target user's id as F_U_ID; the reply is parsed as a single Friend.
	 */
	public void makeFriendRequest(String fUId, Object tag, @NotNull final WebServiceListener<Friend> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("MakeFriendRequest");
		builder.appendQueryParameter("F_U_ID", fUId);
		callService(Request.Method.GET, builder, tag, 0, new TypeToken<Friend>() {}, listener);
	}

	/**
	 * Despite the parameter name fUId, the value is sent as UF_ID, and the reply is a list of
	 * friends.
	 */
	public void acceptFriendRequest(String fUId, Object tag, @NotNull final WebServiceListener<List<Friend>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("AcceptFriendRequest");
		builder.appendQueryParameter("UF_ID", fUId);
		callService(Request.Method.GET, builder, tag, 0, new TypeToken<List<Friend>>() {}, listener);
	}

	/**
	 * phoneNumber is passed through as a single PhoneNumbers value; callService adds the session.
	 */
	public void registerInvitedPhoneNumbers(String phoneNumber, @NotNull final WebServiceListener<List<Friend>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("RegisterInvitedPhoneNumbers");
		builder.appendQueryParameter("PhoneNumbers", phoneNumber);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<List<Friend>>() {}, listener);
	}

	/**
	 * Sends the invite addresses together with sticker, team and competition ids; each value goes
	 * out as given.
	 */
	public void registerInvitedEmails(String emails, String stickerName, String team_id, String comp_id , @NotNull final WebServiceListener<List<Friend>> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("RegisterInvitedEmails");
		builder.appendQueryParameter("EmailAddresses", emails);
		builder.appendQueryParameter("StickerName", stickerName);
		builder.appendQueryParameter("Team_Id", team_id);
		builder.appendQueryParameter("Comp_Id",comp_id);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<List<Friend>>() {}, listener);
	}

	/**
	 * No query parameters beyond the session identity added by callService; cancellable by tag.
	 */
	public void getFriendRecommendations(Object tag, @NotNull final WebServiceListener<List<User>> listener) {
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetFriendRecommendations");
		callService(Request.Method.GET, builder, tag, 0, new TypeToken<List<User>>() {}, listener);
	}
	/**
	 * Uploads the contacts JSON as a multipart file part named userfile; no result or error
	 * reaches the caller.
	 */
	public void uploadContactList(JSONArray contacts) {
		// The upload endpoint hangs off the host root, not off baseUrl's path.
		Uri.Builder builder = Uri.parse(baseUrl.getScheme() + "://" + baseUrl.getHost() + "/wservices28/PostToMeContacts.aspx").buildUpon();
		// getBytes without an argument encodes with the platform default charset.
		byte[] byteArray = contacts.toString().getBytes();
		sendAttachmentToServer(byteArray, builder, "userfile", "application/json", "UTF-8", "f");
	}

	/**
	 * POSTs a byte array as a single multipart part and appends the session identity and
	 * returnJson 1 to the URL. Both Volley listeners are empty, so callers never learn whether the
	 * upload succeeded.
	 */
	private <T> void sendAttachmentToServer(final byte[] object, Uri.Builder builder, final String objectType, final String strContentType, final String strCharset, final String strFileName) {
		// Added here and not in callService, so the upload URL must not already contain these
		// parameters.
		builder.appendQueryParameter("U_ID", String.valueOf(userId));
		builder.appendQueryParameter("U_GUID", userGuid);
		builder.appendQueryParameter("returnJson", "1");
		// StringRequest is used only as a POST carrier; getBody and getBodyContentType are
		// overridden below to send multipart data.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, builder.build().toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// The same constant must go into the multipart entity and the Content-Type header; if
			// they differ the server cannot split the parts.
			final String boundary = "---------------------------14737809831466499882746641449";

			// Rebuilt on each call: the single part takes the given field name, content type and
			// file name, and the charset is used for the multipart headers.
			@Override
			public byte[] getBody() throws AuthFailureError {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.forName(strCharset));
					entity.addPart(objectType, new ByteArrayBody(object, strContentType, strFileName));
					entity.writeTo(bos);
				} catch (IOException e) {
					// An IOException is rethrown unchecked because getBody can declare only
					// AuthFailureError.
					throw new RuntimeException(e);
				}
				return bos.toByteArray();
			}

			// Tells the server where the parts are separated; it has to name the same boundary
			// that getBody wrote.
			@Override
			public String getBodyContentType() {
				return "multipart/form-data;boundary=" + boundary;
			}
		};
		requestQueue.add(stringRequest);
	}


	/**
	 * Updates the user's country, competition and team; the parameter named code is sent as
	 * Country_Code.
	 */
	public void updateUserCountryLeagueTeam(String teamId, String competitionId, String code, @NotNull WebServiceListener<User> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("UpdateUserCountryLeagueTeam");
		builder.appendQueryParameter("T_ID", teamId);
		builder.appendQueryParameter("C_ID", competitionId);
		builder.appendQueryParameter("Country_Code",code);
		callService(Request.Method.GET, builder, null, Request.CACHE_THEN_NETWORK, new TypeToken<User>() {}, listener);
	}

	/**
	 * Sends the status string unchanged as StickerCreationShown and returns the updated user.
	 */
	public void updateUserStickerStatus(String status, @NotNull WebServiceListener<User> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("UpdateUserStickerStatus");
		builder.appendQueryParameter("StickerCreationShown", status);
		callService(Request.Method.GET, builder, null, Request.CACHE_THEN_NETWORK, new TypeToken<User>() {}, listener);
	}


	/**
	 * Sends the whole profile as query parameters, so each field must be supplied, even when it
	 * has not changed.
	 */
	public void updateUser(String countryCode, String fName, String lName, String password, String clue, String gender, String dob, String email, String mobileNo, String deviceToken, String facebookAccName, String spare1, String spare2, String spare3, boolean hasSticker, String academy, @NotNull WebServiceListener<User> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("UpdateUserAndroid");
		builder.appendQueryParameter("CountryCode", countryCode);
		builder.appendQueryParameter("Firstname", fName);
		builder.appendQueryParameter("Lastname", lName);
		builder.appendQueryParameter("Password", password);
		builder.appendQueryParameter("Clue", clue);
		builder.appendQueryParameter("Gender", gender);
		builder.appendQueryParameter("DOB", dob);
		builder.appendQueryParameter("Email", email);
		builder.appendQueryParameter("Mobile", mobileNo);
		builder.appendQueryParameter("DeviceToken", deviceToken);
		builder.appendQueryParameter("FacebookUsername", facebookAccName);
		builder.appendQueryParameter("Spare1", spare1);
		builder.appendQueryParameter("Spare2", spare2);
		builder.appendQueryParameter("Spare3", spare3);
		// The boolean goes out as the text true or false.
		builder.appendQueryParameter("HasSticker", String.valueOf(hasSticker));
		builder.appendQueryParameter("Academy",academy);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<User>() {}, listener);
	}



	/**
	 * Follows, unfollows or edits a team list and returns the resulting teams page; every value,
	 * paging ones included, is a caller string passed unchanged.
	 */
	public void updateUserTeam(String teamId,String follow,String list,String pagesize, String pageNo, String sortOrder, String filter, @NotNull WebServiceListener<List<Team>> listener) {
		assert userId != null;
		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("UpdateUserTeam");
		builder.appendQueryParameter("T_ID", teamId);
		builder.appendQueryParameter("Follow", follow);
		builder.appendQueryParameter("AddDeleteList", list);
		builder.appendQueryParameter("PageSize", pagesize);
		builder.appendQueryParameter("PageNo", pageNo);
		builder.appendQueryParameter("SortOrder", sortOrder);
		builder.appendQueryParameter("Filter", filter);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<List<Team>>() {}, listener);
	}

	/**
	 * Uploads a file before any session exists, with only the device language as an extra
	 * parameter in the params map.
	 */
	public void postToMePreLogin(File fileToUpload,String tag, @NotNull final WebServiceListener<String> listener){
		final HashMap<String, Object> stickerParams = new HashMap<String, Object>();
		stickerParams.put("lang_id", context.getResources().getConfiguration().locale.getLanguage());
		// The URL ends with a bare question mark and carries no query parameters of its own.
		Uri.Builder builder = Uri.parse(baseUrl.getScheme() + "://" + baseUrl.getHost() + "/wservices28/PostToMePreLogin.aspx?").buildUpon();
		FARequest<String> fileUploadRequest = new FileUploadRequest<String>(fileToUpload, builder.build().toString(), new TypeToken<String>() {}, listener,stickerParams);
		requestQueue.add(fileUploadRequest);
	}


	/**
	 * Uploads a sticker image with its team, competition and name data. The map is built only when
	 * a session exists, so without one a null map is handed to FileUploadRequest.
	 */
	public void uploadSticker(@NotNull File stickerImagePath,int T_ID,int C_ID, int intT_ID,String nameonsticker, WebServiceListener<User> listener){
		HashMap<String, Object> stickerParams = null;
		if (userId != null && userGuid != null) {
			stickerParams = new HashMap<String, Object>();
			stickerParams.put("U_ID", userId);
			stickerParams.put("U_GUID", userGuid);
			stickerParams.put("Team_ID", T_ID);
			stickerParams.put("Comp_Id", C_ID);
			stickerParams.put("intTeam_id", intT_ID);
			stickerParams.put("nameonsticker", nameonsticker);
		}

		// Each braced token in this template has the same name as a key in stickerParams, so
		// renaming a key means changing its token here as well.
		Uri.Builder builder = Uri.parse(baseUrl.getScheme() + "://" + baseUrl.getHost() + "/wservices28/PostToMeAndroid.aspx?" +
				"U_ID={U_ID}&" +
				"U_GUID={U_GUID}&" +
				"Team_ID={Team_ID}&" +
				"Comp_Id={Comp_Id}&" +
				"intTeam_id={intTeam_id}&" +
				"nameonsticker={nameonsticker}&" +
				"returnJson=3").buildUpon();

		// The response is parsed into a User, using the same listener type as the profile calls.
		FARequest<User> fileUploadRequest = new FileUploadRequest<User>( stickerImagePath, builder.build().toString(), new TypeToken<User>() {}, listener, stickerParams);
		requestQueue.add(fileUploadRequest);


	}

	/**
	 * Encodes the bitmap in memory and posts it as the chatImage part together with C_ID and
	 * Orient; no result or error reaches the caller.
	 */
	public void uploadChatImage(Bitmap bitmap, String C_ID, String Orient){
		Uri.Builder builder = Uri.parse(baseUrl.getScheme() + "://" + baseUrl.getHost() + "/wservices28/PostToMeChatImage.aspx").buildUpon();
		builder.appendQueryParameter("C_ID", C_ID);
		builder.appendQueryParameter("Orient", Orient);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes produced.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		// The part is labelled image/jpeg and image.jpg and uses the iso-8859-1 charset for its
		// headers.
		sendAttachmentToServer(byteArray, builder, "chatImage", "image/jpeg", "iso-8859-1", "image.jpg");
	}

	/**
	 * Same upload pattern as uploadSticker, using Comp_ID and EmailAddresses keys that match this
	 * template's tokens.
	 */
	public void uploadFriendsSticker(@NotNull File stickerImagePath,int T_ID,int Comp_ID, String emails, WebServiceListener<List<User>> listener){
		HashMap<String, Object> stickerParams = null;
		if (userId != null && userGuid != null) {
			stickerParams = new HashMap<String, Object>();
			stickerParams.put("U_ID", userId);
			stickerParams.put("U_GUID", userGuid);
			stickerParams.put("Team_ID", T_ID);
			stickerParams.put("Comp_ID", Comp_ID);
			stickerParams.put("EmailAddresses", emails);
		}

		Uri.Builder builder = Uri.parse(baseUrl.getScheme() + "://" + baseUrl.getHost() + "/wservices28/PostToMeFriendSticker.aspx?" +
				"U_ID={U_ID}&" +
				"U_GUID={U_GUID}&" +
				"Team_ID={Team_ID}&" +
				"Comp_ID={Comp_ID}&" +
				"EmailAddresses={EmailAddresses}&" +
				"returnJson=3").buildUpon();

		FARequest<List<User>> fileUploadRequest = new FileUploadRequest<List<User>>( stickerImagePath, builder.build().toString(), new TypeToken<List<User>>() {}, listener, stickerParams);
		requestQueue.add(fileUploadRequest);
	}

	/**
	 * Plain-text GET to an external host outside baseUrl; it adds no session parameters and no
	 * cache policy, and the listener is always told isIntermediate false.
	 */
	public void getReadabilityNews(String urlPath, @NotNull final WebServiceListener<String> listener){
		Uri url = Uri.parse("http://www.readability.com/m?url="+urlPath);
		Request<String> stringRequest = new StringRequest(Request.Method.GET, url.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onCompleted(response, false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error);
			}
		});
		requestQueue.add(stringRequest);
	}

	/**
	 * Resolves an advert file name through the service and turns it into an absolute URL under
	 * /Assets/Stickers on baseUrl's host. An empty or null reply becomes an error instead of a
	 * broken URL.
	 */
	public void getAdvertFileUriForUser(String filename,final WebServiceListener<String> listener){

		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetAdvertFilenameForUser");
		builder.appendQueryParameter("filename",filename);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<String>() {},  new WebServiceListener<String>() {
			@Override
			public void onCompleted(final String s, final boolean isIntermediate) {
				// TextUtils.isEmpty catches both null and "", so the caller's onCompleted never
				// gets a blank name.
				if (TextUtils.isEmpty(s)) {
					listener.onError(new RuntimeException("Server err"));
				} else {
					listener.onCompleted(baseUrl.getScheme() + "://" + baseUrl.getHost() + "/Assets/Stickers/"+s, isIntermediate);
				}

			}

			@Override
			public void onError(Exception e) {
				listener.onError(e);
			}
		});
	}


	/**
	 * Same flow as getAdvertFileUriForUser but calls the GetAdvertFilename service instead.
	 */
	public void getAdvertFilename(String filename,final WebServiceListener<String> listener){

		Uri.Builder builder = baseUrl.buildUpon()
				.appendPath("famServices.asmx")
				.appendPath("GetAdvertFilename");
		builder.appendQueryParameter("filename",filename);
		callService(Request.Method.GET, builder, null, 0, new TypeToken<String>() {},  new WebServiceListener<String>() {
			@Override
			public void onCompleted(final String s, final boolean isIntermediate) {
				if (TextUtils.isEmpty(s)) {
					listener.onError(new RuntimeException("Server err"));
				} else {
					listener.onCompleted(baseUrl.getScheme() + "://" + baseUrl.getHost() + "/Assets/Stickers/"+s, isIntermediate);
				}

			}

			@Override
			public void onError(Exception e) {
				listener.onError(e);
			}
		});
	}


	/**
	 * Variant of callService that adds U_ID and U_GUID but no Lang_ID, for callers that already
	 * send their own language parameter.
	 */
	private <T> void callServiceForCompetitionsAndTeams(int method,@NotNull Uri.Builder builder, @Nullable Object tag, int cachePolicy, @NotNull TypeToken<T> responseBody, @NotNull WebServiceListener<T> listener) {
		assert listener != null;
		if (userId != null) {
			builder.appendQueryParameter("U_ID", String.valueOf(userId));
			builder.appendQueryParameter("U_GUID", userGuid);
		}
		builder.appendQueryParameter("returnJson", "3");
		GsonRequest<T> request = new GsonRequest<T>(method, builder.build().toString(), responseBody, null, listener);
		request.setTag(tag);
		request.setCachePolicy(cachePolicy | Request.CACHE_STORE | Request.CACHE_FALLBACK);
		requestQueue.add(request);
	}

	/**
	 * Common sender for most JSON calls: it adds session identity and returnJson 3 to the caller's
	 * builder, builds a GsonRequest for the given type, tags it and queues it. The builder is
	 * changed in place, so it must not be reused afterwards.
	 */
	private <T> void callService(int method, @NotNull Uri.Builder builder, @Nullable Object tag, int cachePolicy, @NotNull TypeToken<T> responseBody, @NotNull WebServiceListener<T> listener) {
		assert listener != null;
		// Parameters are appended after the caller's own, and nothing is appended at all for a
		// logged-out client, so the same call works with or without a session.
		if (userId != null) {
			builder.appendQueryParameter("U_ID", String.valueOf(userId));
			builder.appendQueryParameter("U_GUID", userGuid);
			builder.appendQueryParameter("Lang_ID", langId);
		}
		builder.appendQueryParameter("returnJson", "3");
		GsonRequest<T> request = new GsonRequest<T>(method, builder.build().toString(), responseBody, null, listener);
		request.setTag(tag);
		// Every call through here also carries CACHE_STORE and CACHE_FALLBACK; a caller's 0
		// therefore still turns on those two flags.
		request.setCachePolicy(cachePolicy | Request.CACHE_STORE | Request.CACHE_FALLBACK);
		requestQueue.add(request);
	}
	
	/**
	 * Package-private constructor that takes a session directly and uses a fixed base address. It
	 * does not set versionName, so isLoggedIn treats a non-null userId here as a version mismatch
	 * and logs out.
	 */
	WebServiceClient(@Nullable Long userId, @Nullable String userGuid, @Nullable String langId, @NotNull Context context) {
		this.context = context;
		this.requestQueue = Volley.newRequestQueue(context);
		this.imageLoader = new ImageLoader(requestQueue, imageCache);
		this.baseUrl = Uri.parse("http://peldanix.net/wservices4");
		this.userId = userId;
		this.userGuid = userGuid;
		this.langId = langId;

		// Millisecond precision in UTC; all paging filters depend on this exact format.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Public constructor that restores any session saved by a login call, so an app restart keeps
	 * the user logged in.
	 */
	public WebServiceClient(@NotNull Uri baseUrl, @NotNull Context context) {

		this.context = context;
		this.requestQueue = Volley.newRequestQueue(context);
		this.imageLoader = new ImageLoader(requestQueue, imageCache);
		this.baseUrl = baseUrl;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// The file name must stay the same as the one the login callbacks write to.
		Map<String, ?> preferences = context.getSharedPreferences(WebServiceClient.class.getName(), Context.MODE_PRIVATE).getAll();
		// A cast to Long works because the login calls stored the id with putLong; a missing key
		// gives null, which means logged out.
		userId = (Long) preferences.get("userId");
		userGuid = (String) preferences.get("userGuid");
		langId = (String) preferences.get("langId");
		versionName = (String) preferences.get("versionName");
	}

}
