/*
 * Parses an announcement response: processObject fills the announcements list from the
 * "announceList" array, and the list's createElement factory builds one Announcement per element.
 * Each Announcement reads its fields from fixed JSON keys. compareTo puts index-flagged items
 * first and then orders the rest by descending order value. isIndex and hasTarget are derived from
 * the parsed strings.
 */
package app.library2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class AnnouncementData extends JsonResponse implements Serializable {
	@NonNull
	public final AnnouncementList announcements = new AnnouncementList();

	public AnnouncementData() {
		super(1);
	}

	@Override
	public void processObject(@NonNull final JSONObject obj) throws JSONException {
		// getJSONArray throws JSONException when the key is absent or not an array, so a response
		// without "announceList" fails rather than yielding an empty list.
		this.announcements.fromJsonArray(obj.getJSONArray("announceList"));
	}

	@NonNull
	@Override
	public String toString() {
		return StringHelper.arrayToString(this.status, this.message, this.announcements);
	}

	public static class AnnouncementList extends JsonEntityList<Announcement> {
		@NonNull
		@Override
		public Announcement createElement() {
			return new Announcement();
		}
	}

	public static class Announcement extends JsonEntity implements Serializable, Comparable {
		public int announcementId;
		public @Nullable String title;
		public long updateTime;  // updataTime
		public @Nullable String indexFlag;
		public @Nullable String imageUrl;
		public @Nullable String linkUrl;
		public int order;  // aorder
		public @Nullable String appPath;

		@Override
		public int compareTo(Object other) {
			final Announcement o = (Announcement) other;

			// The XOR is true only when exactly one side is flagged, and then the flagged one
			// sorts first. Otherwise the arguments are swapped so a larger order sorts first:
			// this.order 3 against o.order 5 gives compare(5, 3) = 1, placing this after the
			// other.
			if (isIndex() ^ o.isIndex())
				if (this.isIndex()) return -1;  // # this = 1 && # other = 0
				else                return  1;  // # this = 0 && # other = 1
			else
				return Integer.compare(o.order, this.order);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException {
			this.announcementId = obj.getInt("annId");
			this.appPath = obj.getString("appPath");
			this.indexFlag = obj.getString("isIndex");
			this.imageUrl = obj.getString("aimage");
			this.linkUrl = obj.getString("alink");
			this.order = obj.getInt("aorder");
			this.title = obj.getString("atitle");
			this.updateTime = obj.getLong("updataTime");
		}

		@NonNull
		@Override
		public String toString() {
			return StringHelper.arrayToString(this.announcementId,
			                            this.title,
			                            this.order,
			                            this.updateTime,
			                            this.indexFlag,
			                            this.imageUrl, this.linkUrl,
			                            this.appPath);
		}


		public boolean isIndex() {
			// Only the exact uppercase "Y" counts; a null or any other flag gives false.
			return "Y".equals(this.indexFlag);
		}


		public boolean hasTarget() {
			// True when either linkUrl or appPath is non-empty; linkUrl is checked first, but
			// either one is enough.
			if (this.linkUrl != null && !this.linkUrl.isEmpty())
				return true;
			else if (this.appPath != null && !this.appPath.isEmpty())
				return true;
			else
				return false;
		}

	}
}
