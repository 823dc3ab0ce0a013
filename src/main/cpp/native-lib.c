/*
 * native-lib: the beauty functions of com.zalsatro.utils.Beautiful, in portable JNI (the Bitmap's
 * pixels are read and written through its Java methods).
 *
 * storeBitmapData copies a bitmap's pixels into native memory and hands back a direct ByteBuffer
 * over that store; initBeautify makes it the image that the start* functions change in place.
 * Grades run from 0 (nothing) to 10 (strongest).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint width;
    jint height;
    jint *pixels;
} StoredBitmap;

static StoredBitmap *current = NULL;
static float *work = NULL; /* two planes of width * height floats for the local statistics */

#define DEFAULT_SMOOTH_GRADE 5.0f
#define DEFAULT_WHITE_GRADE 3.0f

static int clamp255(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

/* Skin by its chroma: Cb in 77..127 and Cr in 133..173. */
static int is_skin(jint c) {
    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
    float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
    float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
    return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

/* Mean of channel `shift` (and of its square) over a (2r+1) square window, clipped at the borders. */
static void local_means(const jint *px, int w, int h, int shift, int r, float *mean, float *mean2) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float s = 0, s2 = 0;
            int n = 0;
            for (int yy = y - r; yy <= y + r; yy++) {
                for (int xx = x - r; xx <= x + r; xx++) {
                    if (yy < 0 || yy >= h || xx < 0 || xx >= w) continue;
                    float v = (float) ((px[yy * w + xx] >> shift) & 0xff);
                    s += v;
                    s2 += v * v;
                    n++;
                }
            }
            mean[y * w + x] = s / n;
            mean2[y * w + x] = s2 / n;
        }
    }
}

static void white_skin(float grade) {
    if (current == NULL || grade <= 0) return;
    float beta = 1 + grade;
    int curve[256];
    for (int v = 0; v < 256; v++) curve[v] = clamp255(255 * logf(v / 255.0f * (beta - 1) + 1) / logf(beta));
    int n = current->width * current->height;
    for (int i = 0; i < n; i++) {
        jint c = current->pixels[i];
        current->pixels[i] = (c & 0xff000000) | curve[(c >> 16) & 0xff] << 16 | curve[(c >> 8) & 0xff] << 8 | curve[c & 0xff];
    }
}

/*
 * Moves pixels towards their neighbourhood's mean, channel by channel. With skin_only, only skin
 * pixels move, the more so the higher the grade; otherwise Lee's filter: each pixel keeps as much
 * of its own detail as its local variance stands above the noise.
 */
static void smooth(float grade, int skin_only) {
    if (current == NULL || work == NULL || grade <= 0) return;
    int w = current->width, h = current->height, n = w * h;
    float mix = grade >= 10 ? 1 : grade / 10;
    float noise = (grade * 4) * (grade * 4);
    jint *out = malloc(sizeof(jint) * n);
    if (out == NULL) return;
    memcpy(out, current->pixels, sizeof(jint) * n);
    for (int shift = 0; shift <= 16; shift += 8) {
        local_means(current->pixels, w, h, shift, 2, work, work + n);
        for (int i = 0; i < n; i++) {
            if (skin_only && !is_skin(current->pixels[i])) continue;
            float m = work[i], var = work[n + i] - m * m;
            float keep = skin_only ? 1 - mix : var <= 0 ? 0 : var / (var + noise);
            float v = (float) ((current->pixels[i] >> shift) & 0xff);
            out[i] = (out[i] & ~(0xff << shift)) | clamp255(m + keep * (v - m)) << shift;
        }
    }
    memcpy(current->pixels, out, sizeof(jint) * n);
    free(out);
}

JNIEXPORT jstring JNICALL
Java_com_zalsatro_utils_Beautiful_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "Hello from native-lib");
}

JNIEXPORT jobject JNICALL
Java_com_zalsatro_utils_Beautiful_storeBitmapData(JNIEnv *env, jclass clazz, jobject bitmap) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return NULL;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    StoredBitmap *stored = malloc(sizeof(StoredBitmap));
    jint *pixels = malloc(sizeof(jint) * w * h);
    if (stored == NULL || pixels == NULL) {
        free(stored);
        free(pixels);
        return NULL;
    }
    (*env)->GetIntArrayRegion(env, array, 0, w * h, pixels);
    stored->width = w;
    stored->height = h;
    stored->pixels = pixels;
    return (*env)->NewDirectByteBuffer(env, stored, sizeof(StoredBitmap));
}

JNIEXPORT jobject JNICALL
Java_com_zalsatro_utils_Beautiful_getBitmapFromStoredBitmapData(JNIEnv *env, jclass clazz, jobject buffer) {
    StoredBitmap *stored = (*env)->GetDirectBufferAddress(env, buffer);
    if (stored == NULL || stored->pixels == NULL) return NULL;
    jint n = stored->width * stored->height;
    jintArray array = (*env)->NewIntArray(env, n);
    if (array == NULL) return NULL;
    (*env)->SetIntArrayRegion(env, array, 0, n, stored->pixels);
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
            "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, bitmapClass, create, array, stored->width, stored->height, argb);
}

JNIEXPORT void JNICALL
Java_com_zalsatro_utils_Beautiful_freeBitmapData(JNIEnv *env, jclass clazz, jobject buffer) {
    StoredBitmap *stored = (*env)->GetDirectBufferAddress(env, buffer);
    if (stored == NULL) return;
    if (stored == current) current = NULL;
    free(stored->pixels);
    stored->pixels = NULL;
    free(stored);
}

JNIEXPORT void JNICALL
Java_com_zalsatro_utils_Beautiful_initBeautify(JNIEnv *env, jclass clazz, jobject buffer) {
    StoredBitmap *stored = (*env)->GetDirectBufferAddress(env, buffer);
    if (stored == NULL || stored->pixels == NULL) return;
    free(work);
    work = malloc(sizeof(float) * 2 * stored->width * stored->height);
    current = work == NULL ? NULL : stored;
}

JNIEXPORT void JNICALL
Java_com_zalsatro_utils_Beautiful_unInitBeautify(JNIEnv *env, jclass clazz) {
    free(work);
    work = NULL;
    current = NULL;
}

JNIEXPORT void JNICALL
Java_com_zalsatro_utils_Beautiful_start(JNIEnv *env, jclass clazz) {
    smooth(DEFAULT_SMOOTH_GRADE, 1);
    white_skin(DEFAULT_WHITE_GRADE);
}

JNIEXPORT void JNICALL
Java_com_zalsatro_utils_Beautiful_startWhiteSkin(JNIEnv *env, jclass clazz, jfloat grade) {
    white_skin(grade);
}

JNIEXPORT void JNICALL
Java_com_zalsatro_utils_Beautiful_startSkinSmooth(JNIEnv *env, jclass clazz, jfloat grade) {
    smooth(grade, 1);
}

JNIEXPORT void JNICALL
Java_com_zalsatro_utils_Beautiful_startLocalStatisticsSmooth(JNIEnv *env, jclass clazz, jfloat grade) {
    smooth(grade, 0);
}
