package app.timeout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.jsoup.helper.Validate;

/**
 * 可終止的資料流
 * <p>
 * 由 {@link BufferedInputStream} 改寫而來的資料流，執行緒被中斷時會終止讀取，
 * 也可以設定最多允許讀取的位元組數，讀完即視同流程結束
 */
public final class TimeoutInputStream extends BufferedInputStream
    {
    /**
     * Limits below are byte counts, not time; 0 is the only value that means no limit.
     */
    public final static int ZERO = 0;

    // maximum number of bytes to read, 0 = unlimited
    public final int timeout;

    // remaining bytes allowed to read
    public int remaining;

    // whether the number of bytes is limited
    public final boolean limited;

    // 中斷取消動作
    public boolean cancelled;

    // remaining bytes at the marked position
    private int markRemaining;

    /**
     * 建構一個限制讀取量的資料流
     *
     * @param is 訊息資料流
     * @param buffer 緩衝區的大小
     * @param timeout 允許讀取的最大位元組數，0 表示不限制，不可為負值
     */
    public TimeoutInputStream(final InputStream is, int buffer, int timeout)
        {
        super(is, buffer);

        // A negative limit is rejected here, so remaining never starts below 0.
        Validate.isTrue(timeout >= ZERO);

        this.timeout = timeout;
        this.remaining = timeout;
        // With timeout 0, remaining also starts at 0, so the read guard must check limited before
        // remaining.
        this.limited = timeout != 0;

        System.nanoTime();
        }

    /**
     * 讀取資料，受位元組上限與執行緒中斷控制
     * <p>
     * {@inheritDoc}
     * <p>
     * 讀取逾時時傳回 0
     *
     * @param b 訊息陣列
     * @param off 讀取起始點
     * @param size 嘗試讀取的位元組長度
     *
     * @return int
     *
     * @throws IOException
     */
    @Override
    public final int read(byte[] b, int off, int size) throws IOException
        {
        // cancelled or nothing left to read
        if (cancelled || (limited && remaining <= ZERO)) return -1;

        // thread interrupted
        if (Thread.interrupted())
            {
            // Thread.interrupted() clears the interrupt flag, so cancelled keeps every later read
            // returning -1.
            cancelled = true;
            return -1;
            }

        int delta;

        // Caps the request to the remaining budget, e.g. remaining 10 and size 4096 read at most
        // 10 bytes.
        if (limited && size > remaining) size = remaining;

        try
            {
            delta = super.read(b, off, size);
            if (delta > 0) remaining -= delta;

            return delta;
            }
        catch (SocketTimeoutException ex)
            {
            // read timed out, report zero bytes
            }

        // Callers must treat 0 as no data yet, not as end of stream.
        return ZERO;
        }

    @Override
    public final int read() throws IOException
        {
        if (cancelled || (limited && remaining <= ZERO)) return -1;

        if (Thread.interrupted())
            {
            cancelled = true;
            return -1;
            }

        int c = super.read();
        if (c != -1) remaining--;

        return c;
        }

    @Override
    public final long skip(long n) throws IOException
        {
        if (cancelled || (limited && remaining <= ZERO)) return ZERO;

        if (Thread.interrupted())
            {
            cancelled = true;
            return ZERO;
            }

        if (limited && n > remaining) n = remaining;

        long skipped = super.skip(n);
        remaining -= skipped;

        return skipped;
        }

    @Override
    public final synchronized void mark(int readlimit)
        {
        super.mark(readlimit);

        markRemaining = remaining;
        }

    /**
     * 回到標記位置並重新計算剩餘可讀取的位元組數
     *
     * @throws IOException 若標記位置不正確會傳回例外
     *
     * @see java.io.BufferedInputStream
     */
    @Override
    public final void reset() throws IOException
        {
        super.reset();

        remaining = markRemaining;
        }
    }
