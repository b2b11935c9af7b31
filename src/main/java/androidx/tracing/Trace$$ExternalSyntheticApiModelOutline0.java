/*
 * Gathers static helpers whose bodies are each a single statement or empty. Each one either builds
 * an Android framework object (a job content-trigger URI, a crypto block pattern, media-metrics
 * event builders, a class loader) or applies one call or field write to an object passed in. No
 * state is kept, so calls may come in any order.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaCodec;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackStateEvent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import dalvik.system.DelegateLastClassLoader;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The int is passed unchanged as the trigger flags, so zero requests no flags.
     */
    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    /**
     * The first int counts encrypted blocks and the second counts clear blocks in each repeating
     * pattern.
     */
    public static /* synthetic */ MediaCodec.CryptoInfo.Pattern m(int i, int i2) {
        return new MediaCodec.CryptoInfo.Pattern(i, i2);
    }

    public static /* synthetic */ NetworkEvent.Builder m() {
        return new NetworkEvent.Builder();
    }

    public static /* synthetic */ PlaybackStateEvent.Builder m_2() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * The string is the dex path searched before the parent loader.
     */
    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static /* synthetic */ void m_3() {
    }

    /**
     * Mutates the caller's params in place, storing the int without any range check.
     */
    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    /**
     * Forwards all six arguments unchanged to the view's own method.
     */
    public static /* synthetic */ void m(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static /* synthetic */ void m$1() {
    }
}
