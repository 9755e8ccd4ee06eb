package app.sync2;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

import java.util.ArrayList;

// Wrapper for the template type List<D extends AbsCloudData>
public class CloudDataList<D extends AbsCloudData> extends ArrayList<D> {
}
