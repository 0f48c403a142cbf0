/*
 * Shows a sticker image that the user can drag with one finger, pinch to scale and rotate with two
 * fingers, or scale and rotate around its centre by dragging a corner handle. While in edit mode
 * it draws a dashed outline with a close icon and a stretch icon. draw() maps the drawable's
 * corners through the image matrix into cornerPoints and rebuilds outlinePath, closeRect and
 * stretchRect. onTouchEvent hit-tests against those, so touches depend on geometry from the last
 * edit-mode draw. The static activeView hands edit mode from one sticker to the next. Gesture
 * results are clamped so the outline box stays inside the padding area and between the minimum
 * size and the available area.
 */
package com.baidu.alredor.skins.customskin.cropper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.GeometryUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.skins.customskin.CustomSkinActivity;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

/**
 * The scale type starts as CENTER and is switched to MATRIX on the first draw or gesture; after
 * that all placement lives in the image matrix.
 */
public class GestureImageView extends AppCompatImageView {

    /**
     * Shared by every instance and configured lazily in draw, once, guarded by paintReady.
     */
    private static final Paint strokePaint;
    private static boolean paintReady;
    /**
     * Keyed by drawable resource id; the weak references let decoded icons be reclaimed, after
     * which draw decodes them again.
     */
    private static SparseArray<WeakReference<Bitmap>> bitmapCache;

    static {
        strokePaint = new Paint();
        paintReady = false;
        bitmapCache = new SparseArray<WeakReference<Bitmap>>();
    }

    /**
     * The view currently in edit mode, or null; maintained through setInEditMode.
     */
    private static GestureImageView activeView ;

    /**
     * While true, draw runs its fitting block even outside edit mode; it is cleared by the first
     * draw that applies the target-size scale.
     */
    private boolean needsInitialFit = true;
    private int iconSize;
    /**
     * Four x,y pairs in view coordinates for the drawable's top-left, top-right, bottom-right and
     * bottom-left corners, padded by touchPadding. Pair 0,1 anchors the close icon and pair 4,5
     * the stretch icon.
     */
    private float[] cornerPoints = new float[8];
    private final PointF lastPoint1 = new PointF();
    private final PointF oldPoint1 = new PointF();
    private final PointF currentPoint1 = new PointF();
    private final PointF lastPoint2 = new PointF();
    private final PointF startPoint1 = new PointF();
    private final PointF startPoint2 = new PointF();
    private final PointF currentPoint2 = new PointF();
    private final PointF oldPoint2 = new PointF();
    /**
     * Rebuilt on every edit-mode draw and used as the hit area on ACTION_DOWN.
     */
    private final Path outlinePath = new Path();
    /**
     * Drawable bounds mapped into view coordinates and inset by 1dp in draw; its centre is the
     * pivot for stretch gestures.
     */
    private RectF imageRect = new RectF();
    /**
     * Icon bounds set in draw, then grown by touchSlop so the hit area is larger than the drawn
     * icon.
     */
    private RectF closeRect = new RectF();
    private RectF stretchRect = new RectF();

    private int touchSlop;
    private float downX;
    private float downY;

    private long tapTimeout;
    private long downTime;

    private double lastAngle;
    private float lastDistance;

    /**
     * Set when a down brought the view into edit mode, so the matching tap-up does not immediately
     * leave it again.
     */
    private boolean enteredEditOnDown;
    /**
     * A change in pointer count starts a new gesture baseline, so deltas never span different
     * fingers.
     */
    private int lastPointerCount;

    /**
     * Size used by the one-time fit in draw.
     */
    private int targetWidth;
    private int targetHeight;

    //image 的 display padding
    public int paddingTop, paddingLeft, paddingBottom, paddingRight;
    private Matrix imageMatrix;

    /**
     * Lower bound for the outline box while scaling.
     */
    private int minWidth, minHeight;
    /**
     * Chosen once per gesture on ACTION_DOWN.
     */
    private boolean touchingStretch;
    private boolean inEditMode;

    /**
     * Enlarges the outline and touch area beyond the drawable's edges on every side.
     */
    private int touchPadding;

    // parent activity
    private CustomSkinActivity activity;

    public GestureImageView(Context context) {
        super(context);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // CENTER until the first draw or gesture switches to MATRIX.
        setScaleType(ScaleType.CENTER);
        ViewConfiguration conf = ViewConfiguration.get(App.getInstance());
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Uses two thirds of the platform slop, with integer division; for example, a scaled slop
        // of 24 px gives 16 px.
        touchSlop = 2 * conf.getScaledTouchSlop()/3;
        // Icon edge length: 20dp, which is 60 px at density 3.
        iconSize = DisplayUtils.dipToPx(App.getInstance(), 20);
    }

    /**
     * ACTION_DOWN hit-tests the outline and icons. Moves inside the tap timeout are dropped. A
     * quick, short ACTION_UP counts as a tap that can close the sticker or leave edit mode. Every
     * other event drives drag, pinch or stretch while in edit mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every up is recorded, whatever the gesture turns out to be.
            StatisticUtil.recordId(100696);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The region is the outline path clipped to its own bounding box, plus both icon
            // rects. Before any edit-mode draw, all of these are empty, so every down is rejected.
            Rect rect = new Rect((int) minX(cornerPoints), (int) minY(cornerPoints), (int) maxX(cornerPoints), (int) maxY(cornerPoints));
            Region region = new Region(rect);
            region.setPath(outlinePath, region);
            region.op(CommonUtils.toRect(closeRect), Region.Op.UNION);
            region.op(CommonUtils.toRect(stretchRect), Region.Op.UNION);
            downX = x;
            downY = y;
            // A down outside the sticker leaves edit mode if this view holds it, and returns false
            // so the event can reach views underneath.
            if (!region.contains((int) x, (int) y)) {
                if (activeView == this) {
                    setInEditMode(false);
                }
                return false;
            }
            downTime = System.currentTimeMillis();
            touchingStretch = stretchRect.contains(x, y);
            // A down on an idle sticker enters edit mode at once; enteredEditOnDown keeps the
            // following tap-up from undoing that.
            if (!inEditMode) {
                setInEditMode(true);
                enteredEditOnDown = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && (!inEditMode || System.currentTimeMillis() - downTime <= tapTimeout)) {
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime <= tapTimeout && Math.max(Math.abs(x - downX), Math.abs(y - downY)) <= touchSlop) {
            // Grows the close hit area by a further half slop; the next edit-mode draw resets
            // closeRect.
            closeRect.inset(-touchSlop / 2, -touchSlop / 2);
            if (closeRect.contains(x, y) && inEditMode) {
                setInEditMode(false);
                // Removal needs the activity; without one, the close tap only leaves edit mode.
                if (activity != null) {

                    CustomSkinActivity act = activity;
                    ViewUtils.removeFromParent(this);
                    act.stickerViews.remove(this);

                    StatisticUtil.recordId(100544);
                }
            } else if (inEditMode && !enteredEditOnDown) {
                setInEditMode(false);
            }
            // Per-gesture flags are cleared so the next down starts fresh.
            touchingStretch = false;
            enteredEditOnDown = false;
            return false;
        } else {
            // MATRIX is required for changes made through getImageMatrix to take effect.
            if (this.getScaleType() != ScaleType.MATRIX) {
                this.setScaleType(ScaleType.MATRIX);
            }
            if (inEditMode) {
                int action = event.getAction();
                int pointerCount = event.getPointerCount();
                boolean reset = false;
                boolean newBaseline = false;
                // When a finger is added or lifted, this sample only sets the baseline, so the
                // image does not jump.
                if (pointerCount != lastPointerCount) {
                    lastPointerCount = pointerCount;
                    newBaseline = true;
                    reset = true;
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Zeroing the count makes the next down differ from it and therefore start a
                    // new baseline.
                    lastPointerCount = 0;
                } else {
                    // Axis-aligned box around the outline, widened by half an icon on each side so
                    // the icons also stay in the padding area; with 60 px icons, that is 30 px per
                    // side.
                    RectF outlineBox = new RectF(minX(cornerPoints), minY(cornerPoints), maxX(cornerPoints), maxY(cornerPoints));
                    outlineBox.inset(-iconSize / 2, -iconSize / 2);
                    if (pointerCount == 1) {
                        // Stretch handle: the finger's distance and angle from the image centre
                        // drive scaling and rotation around that centre.
                        if (touchingStretch) {
                            float dx;
                            float dy;
                            float scale;
                            PointF center = new PointF((imageRect.left + imageRect.right) / 2, (imageRect.top + imageRect.bottom) / 2);
                            PointF p2 = new PointF(event.getX(0), event.getY(0));
                            if (newBaseline) {
                                lastPoint1.set(center);
                                lastPoint2.set(p2);
                                lastDistance = GeometryUtil.distance(lastPoint1, lastPoint2);
                                lastAngle = GeometryUtil.angleDegrees(lastPoint1.x, lastPoint1.y, lastPoint2.x, lastPoint2.y);
                            } else {
                                startPoint1.set(center);
                                startPoint2.set(p2);
                                float distance = GeometryUtil.distance(startPoint1, startPoint2);
                                double degrees = GeometryUtil.angleDegrees(startPoint1.x, startPoint1.y, startPoint2.x, startPoint2.y);
                                double dDegrees = degrees - lastAngle;
                                // Incremental values per sample: distance 100 to 120 gives scale
                                // 1.2, and angle 30 to 45 gives a 15 degree rotation.
                                scale = distance / lastDistance;
                                lastDistance = distance;
                                lastAngle = degrees;
                                PointF centerInImg = new PointF((imageRect.left + imageRect.right) / 2, (imageRect.top + imageRect.bottom) / 2);
                                imageMatrix = getImageMatrix();
                                imageMatrix.postScale(scale, scale, centerInImg.x, centerInImg.y);
                                imageMatrix.postRotate((float) dDegrees, centerInImg.x, centerInImg.y);
                                // Applies the same scale and rotation to outlineBox to predict the
                                // new bounds; mapRect yields the axis-aligned box of the rotated
                                // rect.
                                Matrix outlineMatrix = new Matrix();
                                outlineMatrix.postScale(scale, scale, centerInImg.x, centerInImg.y);
                                outlineMatrix.postRotate((float) dDegrees, centerInImg.x, centerInImg.y);
                                outlineMatrix.mapRect(outlineBox);
                                boolean needPostScale = false;
                                // If the predicted box is too small, an extra scale restores it;
                                // with a minimum of 100 and a box of 80x120, max(1.25, 0.83) gives
                                // 1.25.
                                if (outlineBox.width() < minWidth || outlineBox.height() < minHeight) {
                                    needPostScale = true;
                                    scale = Math.max(minWidth / outlineBox.width(), minHeight / outlineBox.height());
                                } else if (outlineBox.width() > getWidth() - paddingRight - paddingLeft || outlineBox.height() > getHeight() - paddingTop - paddingBottom) {
                                    needPostScale = true;
                                    scale = Math.min((getWidth() - paddingRight - paddingLeft) / outlineBox.width(), (getHeight() - paddingTop - paddingBottom) / outlineBox.height());
                                }
                                if (needPostScale) {
                                    imageMatrix.postScale(scale, scale, centerInImg.x, centerInImg.y);
                                }
                                // Edge offsets come from the predicted box before any corrective
                                // scale.
                                dy = 0;
                                dx = 0;
                                if (outlineBox.top < paddingTop) {
                                    dy = paddingTop - outlineBox.top;
                                } else if (outlineBox.bottom > getHeight() - paddingBottom) {
                                    dy = getHeight() - paddingBottom - outlineBox.bottom;
                                }
                                if (outlineBox.left < paddingLeft) {
                                    dx = paddingLeft - outlineBox.left;
                                } else if (outlineBox.right > getWidth() - paddingRight) {
                                    dx = getWidth() - paddingRight - outlineBox.right;
                                }
                                imageMatrix.postTranslate(dx, dy);
                            }
                        } else {
                            // Single-finger drag moves the image by the finger's delta since the
                            // last sample.
                            PointF p2 = new PointF(event.getX(0), event.getY(0));
                            float dx;
                            float dy;
                            // The first sample after a baseline change moves nothing and only
                            // records the finger position.
                            if (reset) {
                                dx = 0;
                                dy = 0;
                                lastPoint1.set(p2);
                            } else {
                                dx = p2.x - lastPoint1.x;
                                dy = p2.y - lastPoint1.y;
                            }
                            oldPoint1.set(lastPoint1);
                            currentPoint1.set(p2);
                            lastPoint1.set(p2);
                            // Clamps the move so the box stays inside the padding. For example,
                            // with left 20, paddingLeft 10 and dx -15, the result 5 is below 10,
                            // so dx becomes -10.
                            if (outlineBox.left + dx < paddingLeft) {
                                dx = paddingLeft - outlineBox.left;
                            } else if (outlineBox.right + dx > getWidth() - paddingRight) {
                                dx = getWidth() - paddingRight - outlineBox.right;
                            }
                            if (outlineBox.top + dy < paddingTop) {
                                dy = paddingTop - outlineBox.top;
                            } else if (outlineBox.bottom + dy > getHeight() - paddingBottom) {
                                dy = getHeight() - paddingBottom - outlineBox.bottom;
                            }
                            imageMatrix = getImageMatrix();
                            imageMatrix.postTranslate(dx, dy);
                        }
                    } else {
                        // Two fingers pan by the movement of their midpoint, scale by the change
                        // in their distance, and rotate by the change in their angle, all pivoting
                        // on the current midpoint.
                        PointF p1 = new PointF(event.getX(0), event.getY(0));
                        PointF p2 = new PointF(event.getX(1), event.getY(1));
                        if (newBaseline) {
                            lastPoint1.set(p1);
                            lastPoint2.set(p2);
                            lastDistance = GeometryUtil.distance(lastPoint1, lastPoint2);
                            lastAngle = GeometryUtil.angleDegrees(lastPoint1.x, lastPoint1.y, lastPoint2.x, lastPoint2.y);
                        } else {
                            float dx;
                            float dy;
                            startPoint1.set(p1);
                            startPoint2.set(p2);
                            float distance = GeometryUtil.distance(startPoint1, startPoint2);
                            double degrees = GeometryUtil.angleDegrees(startPoint1.x, startPoint1.y, startPoint2.x, startPoint2.y);
                            double dDegrees = degrees - lastAngle;
                            float scale = distance / lastDistance;
                            oldPoint1.set(lastPoint1);
                            oldPoint2.set(lastPoint2);
                            currentPoint1.set(p1);
                            currentPoint2.set(p2);

                            // Midpoint delta: a midpoint that moves from (100,100) to (110,95)
                            // gives dx 10 and dy -5.
                            dx = -(oldPoint1.x + oldPoint2.x) / 2 + (currentPoint1.x + currentPoint2.x) / 2;
                            dy = -(oldPoint1.y + oldPoint2.y) / 2 + (currentPoint1.y + currentPoint2.y) / 2;
                            PointF centerInImg = new PointF();
                            centerInImg.x = (currentPoint1.x + currentPoint2.x) / 2;
                            centerInImg.y = (currentPoint1.y + currentPoint2.y) / 2;
                            lastPoint1.set(currentPoint1);
                            lastPoint2.set(currentPoint2);
                            lastDistance = distance;
                            lastAngle = degrees;

                            // These clamps use the current box, before this sample's scale is
                            // applied.
                            if (outlineBox.left + dx < paddingLeft) {
                                dx = paddingLeft - outlineBox.left;
                            } else if (outlineBox.right + dx > getWidth() - paddingRight) {
                                dx = getWidth() - paddingRight - outlineBox.right;
                            }
                            if (outlineBox.top + dy < paddingTop) {
                                dy = paddingTop - outlineBox.top;
                            } else if (outlineBox.bottom + dy > getHeight() - paddingBottom) {
                                dy = getHeight() - paddingBottom - outlineBox.bottom;
                            }
                            // The upper limit is checked first, so when the box is both too wide
                            // and too short, the shrink wins.
                            if (outlineBox.width() * scale > getWidth() - paddingRight - paddingLeft || outlineBox.height() * scale > getHeight() - paddingTop - paddingBottom) {
                                scale = Math.min((getWidth() - paddingRight - paddingLeft) / outlineBox.width(), (getHeight() - paddingTop - paddingBottom) / outlineBox.height());
                            } else if (outlineBox.width() * scale < minWidth || outlineBox.height() * scale < minHeight) {
                                scale = Math.max(minWidth / outlineBox.width(), minHeight / outlineBox.height());
                            }
                            // Scale, then translate, then rotate, with the pivot being the current
                            // midpoint in view coordinates.
                            imageMatrix = getImageMatrix();
                            imageMatrix.postScale(scale, scale, centerInImg.x, centerInImg.y);
                            imageMatrix.postTranslate(dx, dy);
                            imageMatrix.postRotate((float) dDegrees, centerInImg.x, centerInImg.y);

                        }
                    }
                    // Applies the edited matrix and redraws; the field stays null until draw or a
                    // gesture first reads the image matrix.
                    if (imageMatrix != null) {
                        this.setImageMatrix(imageMatrix);
                        this.invalidate();
                    }
                }

            }

            // Events count as consumed only while the sticker is in edit mode.
            return inEditMode ;
        }

        // A down inside the sticker ends here, claiming the gesture so that the later moves and up
        // arrive.
        return true;
    }

    /**
     * In edit mode, or before the first fit, this adjusts the matrix and then draws the image. In
     * edit mode it then draws the dashed outline and the two icons, and stores their geometry for
     * onTouchEvent.
     */
    @Override
    public void draw(android.graphics.Canvas canvas) {
        try {
            if (getDrawable() != null && (inEditMode || needsInitialFit)) {
                imageMatrix = getImageMatrix();
                if (this.getScaleType() != ScaleType.MATRIX) {
                    this.setScaleType(ScaleType.MATRIX);
                }
                // Intrinsic drawable bounds, mapped into view coordinates by the current matrix.
                imageRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
                imageMatrix.mapRect(imageRect);
                // Returning here skips super.draw too, so nothing is drawn for a zero-width
                // mapping.
                if (imageRect.width() == 0) {
                    return;
                }

                // Shrinks the rect by 1dp on each side before the edge checks.
                imageRect.inset(DisplayUtils.dipToPx(App.getInstance(), 1), DisplayUtils.dipToPx(App.getInstance(), 1));

                // Offsets that would move imageRect back inside the padding area, top or bottom
                // and left or right.
                float dx = 0, dy = 0;
                if (imageRect.top < paddingTop) {
                    dy = paddingTop - imageRect.top;
                } else if (imageRect.bottom > getHeight() - paddingBottom) {
                    dy = getHeight() - paddingBottom - imageRect.bottom;
                }
                if (imageRect.left < paddingLeft) {
                    dx = paddingLeft - imageRect.left;
                } else if (imageRect.right > getWidth() - paddingRight) {
                    dx = getWidth() - paddingRight - imageRect.right;
                }
                boolean dirty = false;
                // The offset is applied only when the stretch icon extends below the bottom
                // padding edge.
                if (stretchRect.bottom > getHeight() - paddingBottom) {
                    imageMatrix.postTranslate(dx, dy);
                    dirty = true;
                }
                if (needsInitialFit) {
                    // One-time fit: scale = min(targetWidth/width, targetHeight/height) around the
                    // centre; a 200x100 image with a 100x100 target scales by 0.5.
                    if ((targetWidth > 0 || targetHeight > 0) && imageRect.width() > 0) {
                        needsInitialFit = false;
                        float scale = Math.min(targetWidth / imageRect.width(), targetHeight / imageRect.height());
                        imageMatrix.postScale(scale, scale, (imageRect.left + imageRect.right) / 2, (imageRect.bottom + imageRect.top) / 2);
                        dirty = true;
                    }
                }
                if (dirty) {
                    // postInvalidate schedules another frame that draws with the adjusted matrix.
                    setImageMatrix(imageMatrix);
                    postInvalidate();
                }
            }
            super.draw(canvas);
            if (getDrawable() != null && inEditMode && imageMatrix != null) {
                // Drawable corners expanded by touchPadding, clockwise from top-left, then mapped
                // into cornerPoints.
                float[] pts = {0 - touchPadding, 0 - touchPadding, getDrawable().getIntrinsicWidth() + touchPadding, 0 - touchPadding,
                        getDrawable().getIntrinsicWidth() + touchPadding, getDrawable().getIntrinsicHeight() + touchPadding, 0 - touchPadding, getDrawable().getIntrinsicHeight() + touchPadding};
                imageMatrix.mapPoints(cornerPoints, pts);

                // A 1dp white stroke with 2dp dashes and 2dp gaps, set once for all instances.
                if (!paintReady) {
                    strokePaint.setAntiAlias(true);
                    strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(DisplayUtils.dipToPx(App.getInstance(), 1));
                    strokePaint.setColor(Color.WHITE);
                    strokePaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dipToPx(App.getInstance(), 2), DisplayUtils.dipToPx(App.getInstance(), 2)}, 0));
                    paintReady = true;
                }

                // Three edges, then a move back to the bottom-left and a line to the top-left,
                // close the quad.
                outlinePath.reset();
                outlinePath.moveTo(cornerPoints[0], cornerPoints[1]);
                outlinePath.lineTo(cornerPoints[2], cornerPoints[3]);
                outlinePath.lineTo(cornerPoints[4], cornerPoints[5]);
                outlinePath.lineTo(cornerPoints[6], cornerPoints[7]);
                outlinePath.moveTo(cornerPoints[6], cornerPoints[7]);
                outlinePath.lineTo(cornerPoints[0], cornerPoints[1]);

                canvas.drawPath(outlinePath, strokePaint);

                Bitmap bm = null;
                // The cached close icon is reused unless it was never decoded or has been
                // collected.
                WeakReference<Bitmap> ref = bitmapCache.get(R.drawable.crop_sticker_close);
                if (ref != null) {
                    bm = ref.get();
                }
                if (bm == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.outHeight = iconSize;
                    opts.outWidth = iconSize;
                    try {
                        bm = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.crop_sticker_close, opts);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                    if (bm != null) {
                        bitmapCache.put(R.drawable.crop_sticker_close, new WeakReference<Bitmap>(bm));
                    }
                }
                if (bm != null) {
                    // The close icon is centred on the top-left corner and scaled into an iconSize
                    // square.
                    closeRect.set(cornerPoints[0] - iconSize/2, cornerPoints[1] - iconSize/2, cornerPoints[0] + iconSize/2, cornerPoints[1] + iconSize/2);
                    canvas.drawBitmap(bm, null, closeRect, null);
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.e("GestureImageView", "create close bm failed");
                    }
                }

                bm = null;

                ref = bitmapCache.get(R.drawable.crop_sticker_stretch);
                if (ref != null) {
                    bm = ref.get();
                }
                if (bm == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.outHeight = iconSize;
                    opts.outWidth = iconSize;
                    try {
                        bm = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.crop_sticker_stretch, opts);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                    if (bm != null) {
                        bitmapCache.put(R.drawable.crop_sticker_stretch, new WeakReference<Bitmap>(bm));
                    }
                }
                if (bm != null) {
                    // The stretch icon is centred on the bottom-right corner, cornerPoints 4 and
                    // 5.
                    stretchRect.set(cornerPoints[4] - iconSize/2, cornerPoints[5] - iconSize/2, cornerPoints[4] + iconSize/2, cornerPoints[5] + iconSize/2);
                    canvas.drawBitmap(bm, null, stretchRect, null);
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.e("GestureImageView", "create close bm failed");
                    }
                }
                // The hit areas grow by touchSlop after drawing, so touches are looser than the
                // drawn icons.
                closeRect.inset(-touchSlop, -touchSlop);
                stretchRect.inset(-touchSlop, -touchSlop);
            }
        } catch (Exception e) {
            // drawing failures are ignored
        }
    }

    /**
     * Returns the live field that draw overwrites on each pass, so callers see later updates.
     */
    public RectF getImageRect() {
        return imageRect;
    }

    /**
     * Takes effect on the next edit-mode draw, which rebuilds the outline and touch area.
     */
    public void setTouchPadding(int tp) {
        this.touchPadding = tp;
    }

    /**
     * Bounds used to clamp scaling in both gesture paths.
     */
    public final void setMinSize(int minW, int minH) {
        this.minHeight = minH;
        this.minWidth = minW;
    }

    /**
     * Read only by the one-time fit in draw.
     */
    public final void setTargetSize(int targetWidth, int targetHeight) {
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
    }

    /**
     * Entering edit mode hands activeView to this view and tells the former holder to leave edit
     * mode and redraw. Leaving clears activeView only if this view holds it.
     */
    public void setInEditMode(boolean flag) {
        inEditMode = flag;
        if (inEditMode) {
            GestureImageView av = activeView ;
            activeView = this ;
            if (av != null) {
                av.setInEditMode(false);
                av.invalidate();
            }
        } else {
            if (activeView == this) activeView = null ;
        }
        this.invalidate();
    }

    /**
     * Clears activeView even when setInEditMode has already done so.
     */
    public static void exitActiveEditMode() {
        if (activeView != null) {
            activeView.setInEditMode(false);
        }
        activeView = null ;
    }

    public static boolean hasActiveView() {
        return (activeView != null);
    }

    /**
     * Used only when a close tap removes this view from its parent and from the activity's sticker
     * list.
     */
    public void setActivity(CustomSkinActivity act) {
        activity = act;
    }

    /**
     * These helpers return the extreme x or y of the four corners, or 0 for an array whose length
     * is not 8.
     */
    private static float minX(final float[] corners) {
        if (corners.length != 8) {
            return 0;
        }
        return Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6]));
    }

    private static float minY(final float[] corners) {
        if (corners.length != 8) {
            return 0;
        }
        return Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7]));
    }

    private static float maxX(final float[] corners) {
        if (corners.length != 8) {
            return 0;
        }
        return Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6]));
    }

    private static float maxY(final float[] corners) {
        if (corners.length != 8) {
            return 0;
        }
        return Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7]));
    }
}
