package com.wellarel.fastdraw.util;

import com.wellarel.commons.util.MutableBoolean;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JProgressBar;

/**
 * Input stream that moves a progress bar along as bytes are read through it, and stops the
 * transfer with a CancelledException once the user has asked to cancel. The bar's value is the
 * number of bytes read, so its maximum should be the expected length.
 */
public class ProgressBarInputStream extends FilterInputStream
{
    private final int updateInterval;
    private final JProgressBar pbar;
    private final MutableBoolean cancelled;
    private int count = 0;
    private int lastUpdate = 0;

    /**
     * The bar is updated each time at least updateInterval more bytes have been read, and at the
     * end of the stream.
     */
    public ProgressBarInputStream(InputStream in, int updateInterval, JProgressBar pbar, MutableBoolean cancelled)
    {
        super(in);
        this.updateInterval = updateInterval;
        this.pbar = pbar;
        this.cancelled = cancelled;
    }

    public int read() throws IOException
    {
        // Cancellation is noticed at the next read call, not while a read is blocked. The
        // exception escapes to the caller of read.
        checkCancelled();
        int b = super.read();
        advance(b == -1 ? -1 : 1);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        checkCancelled();
        // n may be 0 when len is 0, or -1 at the end. advance counts neither as bytes.
        int n = super.read(b, off, len);
        advance(n);
        return n;
    }

    public long skip(long n) throws IOException
    {
        checkCancelled();
        long skipped = super.skip(n);
        // skip never reports the end of the stream. Skipped bytes are counted but do not force the
        // final update.
        advance((int) skipped);
        return skipped;
    }

    private void checkCancelled()
    {
        if (cancelled != null && cancelled.isTrue())
            throw new CancelledException();
    }

    /** n is the number of bytes just read, or -1 at the end of the stream. */
    private void advance(int n)
    {
        if (n > 0)
            count += n;
        // For example, with an interval of 4096 and reads of 1000 bytes, the bar moves at 5000,
        // then at 10000. At the end the remainder is shown once, and repeated -1 reads change
        // nothing.
        if (count - lastUpdate >= updateInterval || (n == -1 && count != lastUpdate))
        {
            lastUpdate = count;
            pbar.setValue(count);
        }
    }
}
