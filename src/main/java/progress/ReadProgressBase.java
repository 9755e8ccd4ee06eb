package progress;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.v3.sync.model.base.AbsPrefSyncItem;

import java.util.Date;

public abstract class ReadProgressBase extends AbsPrefSyncItem {
    /**
     * Every progress subclass passes "s" as the base type argument.
     */
    public ReadProgressBase(int sid, @Nullable Date timeDate) {
        super(sid, "s", timeDate);
    }

    /**
     * Get percent of reading progress, clamped to 0..100.
     *
     * @return percent of reading progress
     */
    public abstract int getPercent2();

    @Override
    @NonNull
    public String getUserContent() {
        // Progress records carry no extra text; subclasses may override this.
        return "";
    }

}
