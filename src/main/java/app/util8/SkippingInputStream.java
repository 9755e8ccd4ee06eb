package app.util8;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkippingInputStream extends BufferedInputStream {
    public SkippingInputStream(InputStream in, int size) {
        super(in, size);
    }

    /**
     * Skips until byteCount bytes are consumed or the stream ends; the result is below byteCount
     * only at end of stream.
     */
    @Override
    public long skip(long byteCount) throws IOException {
        long totalSkipped = 0;

        while (totalSkipped < byteCount) {
            long skipped = in.skip(byteCount - totalSkipped);

            // A zero skip is not proof of end of stream, so one byte is read to tell.
            if (skipped == 0) {

                if (read() < 0) {
                    break;
                } else {
                    skipped = 1;
                }
            }

            totalSkipped += skipped;
        }
        return totalSkipped;
    }
}
