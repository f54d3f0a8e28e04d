/*
 * Stand-in for the maker's native MRZ engine, which an app ships and which cannot be had here: the
 * JNI side of io.gallero.mrzscanner.MRZRecognizer, built for each module (-DMRZ002 for 002).
 * Leptonica decodes, cuts and turns the image, Tesseract reads its lines, and the MRZ among them is
 * parsed here. No MRZ cascade is served: the zone is found by the shape of its lines.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <leptonica/allheaders.h>
#include <tesseract/capi.h>

#define MAXL 32
#define MAXC 96
#define JNI(ret, name) JNIEXPORT ret JNICALL Java_io_gallero_mrzscanner_MRZRecognizer_##name
#define ARGS JNIEnv *env, jobject obj, jlong ptr

typedef struct { char *cascade; TessBaseAPI *api; } Engine;
typedef struct { int n; char s[MAXL][MAXC]; double conf[MAXL]; } Lines;

/* A field: where it stands in the MRZ (its lines one after the other), how it is read (A any
 * character, L letters, D digits, N the names), its code for MRZField.fieldNameFromInt, and the
 * place of its check digit with the code for MRZCheckDigit.checkDigitTypeFromInt. */
typedef struct { short start, len; char kind, code; short check; char type; } Field;
/* A shape; comp is the place of the composite check digit and the parts it covers. */
typedef struct { const char *name; int lines, width; const Field *f; short comp[7]; } Format;

#define HEAD(w) {0, 2, 'A', 11}, {2, 3, 'L', 2}, {5, w - 5, 'N', 5}, {w, 9, 'A', 1, w + 9, 1}, \
    {w + 10, 3, 'L', 6}, {w + 13, 6, 'D', 7, w + 19, 2}, {w + 20, 1, 'L', 8}, {w + 21, 6, 'D', 9, w + 27, 3}
#define COMP(w) {2 * w - 1, w, 10, w + 13, 7, w + 21, w - 22}

static const Field TD1[] = {{0, 2, 'A', 11}, {2, 3, 'L', 2}, {5, 9, 'A', 1, 14, 1}, {15, 15, 'A', 12},
    {30, 6, 'D', 7, 36, 2}, {37, 1, 'L', 8}, {38, 6, 'D', 9, 44, 3}, {45, 3, 'L', 6}, {48, 11, 'A', 13},
    {60, 30, 'N', 5}, {0}};
static const Field TD2[] = {HEAD(36), {64, 7, 'A', 12}, {0}};
static const Field TD3[] = {HEAD(44), {72, 14, 'A', 10, 86, 4}, {0}};
static const Field MRVB[] = {HEAD(36), {64, 8, 'A', 12}, {0}};
static const Field MRVA[] = {HEAD(44), {72, 16, 'A', 12}, {0}};
static const Format FORMATS[] = {{"TD1", 3, 30, TD1, {59, 5, 32, 38, 7, 48, 11}}, {"TD2", 2, 36, TD2, COMP(36)},
    {"TD3", 2, 44, TD3, COMP(44)}, {"MRVB", 2, 36, MRVB}, {"MRVA", 2, 44, MRVA}};

#ifdef MRZ002
static const char DOCS[] = "PACVI";
static const int DOC_IDS[] = {1, 2, 2, 3, 4};
#else
static const char DOCS[] = "ACIPV";
static const int DOC_IDS[] = {1, 1, 2, 3, 4};
#endif

typedef struct {
    const Format *fmt;
    char m[3 * MAXC];
    int doc, nf, code[16], nc, valid, type[6];
    char val[16][MAXC];
    double conf[16];
    jbyte digit[6];
    jboolean ok[6];
} Mrz;

/* The shape of n lines from at, as an index into FORMATS, or -1. */
static int shape(const Lines *L, int at, int n) {
    for (int i = 0; i < 3; i++) {
        int k = 0;
        while (FORMATS[i].lines == n && k < n && strlen(L->s[at + k]) == FORMATS[i].width) k++;
        if (k == n) return i && L->s[at][0] == 'V' ? i + 2 : i;
    }
    return -1;
}

static int checkDigit(const char *s, int len) {
    static const int weight[] = {7, 3, 1};
    int sum = 0;
    for (int i = 0; i < len; i++)
        sum += weight[i % 3] * (s[i] >= '0' && s[i] <= '9' ? s[i] - '0' : s[i] >= 'A' && s[i] <= 'Z' ? s[i] - 'A' + 10 : 0);
    return '0' + sum % 10;
}

static void addCheck(Mrz *z, const char *s, int len, char c, int type) {
    z->digit[z->nc] = c;
    z->valid += z->ok[z->nc] = checkDigit(s, len) == c;
    z->type[z->nc++] = type;
}

/* Fillers are trimmed, the other '<' become spaces. */
static void addField(Mrz *z, int code, const char *s, int len, double conf) {
    char *v = z->val[z->nf];
    while (len > 0 && *s == '<') s++, len--;
    while (len > 0 && s[len - 1] == '<') len--;
    for (int i = 0; i < len; i++) v[i] = s[i] == '<' ? ' ' : s[i];
    v[len] = 0;
    z->code[z->nf] = code;
    z->conf[z->nf++] = conf;
}

static void parse(const Lines *L, int at, int n, Mrz *z) {
    memset(z, 0, sizeof *z);
    int f = shape(L, at, n);
    if (f < 0) return;
    const Format *F = z->fmt = &FORMATS[f];
    char *m = z->m, v[MAXC];
    for (int i = 0; i < n; i++) strcat(m, L->s[at + i]);
    for (const Field *d = F->f; d->len; d++) {
        for (int i = d->start; i < d->start + d->len; i++)
            if (d->kind == 'D' && m[i] == 'O') m[i] = '0';
            else if ((d->kind == 'L' || d->kind == 'N') && m[i] == '0') m[i] = 'O';
        if (d->check && m[d->check] == 'O') m[d->check] = '0';
    }
    if (F->comp[0] && m[F->comp[0]] == 'O') m[F->comp[0]] = '0';
    for (const Field *d = F->f; d->len; d++) {
        double conf = L->conf[at + d->start / F->width];
        if (d->kind == 'N') {  /* the last name, then after "<<" the first names */
            memcpy(v, m + d->start, d->len);
            v[d->len] = 0;
            char *sep = strstr(v, "<<");
            int last = sep ? sep - v : d->len;
            addField(z, 5, v, last, conf);
            addField(z, 4, v + last, d->len - last, conf);
        } else {
            addField(z, d->code, m + d->start, d->len, conf);
        }
        if (d->check) addCheck(z, m + d->start, d->len, m[d->check], d->type);
    }
    if (F->comp[0]) {
        v[0] = 0;
        for (int i = 1; i < 7; i += 2) strncat(v, m + F->comp[i], F->comp[i + 1]);
        addCheck(z, v, strlen(v), m[F->comp[0]], 5);
    }
    const char *doc = strchr(DOCS, m[0]);
    z->doc = doc ? DOC_IDS[doc - DOCS] : 0;
}

static jobject make(JNIEnv *env, const char *cls, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    va_list args;
    va_start(args, sig);
    jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), args);
    va_end(args);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static void put(JNIEnv *env, jobject list, jobject o) {
    jclass c = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), o);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, o);
}

#define STR(s) (*env)->NewStringUTF(env, s)
#define LIST make(env, "java/util/ArrayList", "()V")
#ifdef MRZ002
#define MODEL "io/gallero/mrzscanner/model/"

static jobject build(JNIEnv *env, const Lines *L, int at, int n, const Mrz *z) {
    jobject fields = LIST, lines = LIST, checks = LIST;
    for (int i = 0; i < z->nf; i++)
        put(env, fields, make(env, MODEL "MRZField", "(ILjava/lang/String;D)V", z->code[i], STR(z->val[i]), z->conf[i]));
    for (int i = 0; i < z->nc; i++)
        put(env, checks, make(env, MODEL "MRZCheckDigit", "(BZI)V", z->digit[i], z->ok[i], z->type[i]));
    for (int i = at; i < at + n; i++)
        put(env, lines, make(env, MODEL "MRZTextRecognitionResult", "(Ljava/lang/String;D)V", STR(L->s[i]), L->conf[i]));
    return make(env, MODEL "MRZRecognitionResult", "(Ljava/util/List;IIIZLjava/util/List;Ljava/util/List;)V",
                fields, z->valid, z->nc, z->doc, z->fmt && z->valid == z->nc, lines, checks);
}
#else
#define ENTITY "io/gallero/genericdocument/entity/GenericDocument"
#define DOC_TYPE "io/gallero/mrzscanner/model/MRZGenericDocument$MRZDocumentType"

static const char *NAMES[] = {"", "DocumentCode", "IssuingStateOrOrganization", "DepartmentOfIssuance",
    "FirstName", "LastName", "Nationality", "DateOfBirth", "Gender", "DateOfExpiry", "PersonalNumber",
    "TravelDocType", "Optional1", "Optional2"};

static jobject build(JNIEnv *env, const Lines *L, int at, int n, const Mrz *z) {
    jobject document = NULL;
    if (z->fmt) {
        jobject fields = LIST;
        for (int i = 0; i < z->nf; i++)
            put(env, fields, make(env, ENTITY "$Field", "(Ljava/lang/String;Ljava/lang/String;D)V",
                                  STR(NAMES[z->code[i]]), STR(z->val[i]), z->conf[i]));
        document = make(env, ENTITY, "(Ljava/lang/String;Ljava/util/List;)V", STR(z->fmt->name), fields);
    }
    jclass c = (*env)->FindClass(env, DOC_TYPE);
    jobject type = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "fromId", "(I)L" DOC_TYPE ";"), z->doc);
    return make(env, "io/gallero/mrzscanner/model/MRZGenericDocument", "(ZL" DOC_TYPE ";L" ENTITY ";)V",
                z->fmt && z->valid == z->nc, type, document);
}
#endif

/* Parses the lines read: all of them as the MRZ, or else the first consecutive ones of a known shape. */
static jobject result(JNIEnv *env, const Lines *L, int whole) {
    int at = 0, n = L->n;
    for (int i = 0, found = whole; i < L->n && !found; i++)
        for (int c = 2; c <= 3 && !found && i + c <= L->n; c++)
            if ((found = shape(L, i, c) >= 0)) at = i, n = c;
    Mrz z;
    parse(L, at, n, &z);
    return build(env, L, at, n, &z);
}

static int byValue(const void *a, const void *b) { return *(const int *)a - *(const int *)b; }

/* Lays the k symbols read on a line (centres x) onto the grid of the monospaced MRZ font, so that
 * runs of fillers that OCR reads short keep their length up to the line's right end. */
static void grid(Lines *L, const char *ch, const int *x, int k, int right, double conf) {
    int d[MAXC], adjacent = 0;
    double sum = 0, pitch = 1;
    if (k < 2 || L->n == MAXL) return;
    for (int i = 1; i < k; i++) d[i - 1] = x[i] - x[i - 1];
    qsort(d, k - 1, sizeof *d, byValue);
    for (int i = 0, median = d[(k - 1) / 2]; i < k - 1; i++)  /* the pitch: the mean step between neighbours */
        if (4 * d[i] >= 3 * median && 4 * d[i] <= 5 * median) sum += d[i], adjacent++;
    if (sum > 0) pitch = sum / adjacent;
    int n = (int)((right - x[0]) / pitch + 1.1);
    if (n > MAXC - 1) n = MAXC - 1;
    char *s = L->s[L->n];
    memset(s, '<', n);
    s[n] = 0;
    for (int i = 0, at; i < k; i++)
        if ((at = (int)((x[i] - x[0]) / pitch + 0.5)) < n) s[at] = ch[i];
    L->conf[L->n++] = conf / k / 100;
}

static void ocr(Engine *e, PIX *pix, Lines *L) {
    if (!e->api) {
        e->api = TessBaseAPICreate();
        TessBaseAPIInit3(e->api, NULL, "eng");
        TessBaseAPISetVariable(e->api, "tessedit_char_whitelist", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<");
    }
    TessBaseAPISetImage2(e->api, pix);
    TessResultIterator *it = TessBaseAPIRecognize(e->api, NULL) ? NULL : TessBaseAPIGetIterator(e->api);
    if (!it) return;
    TessPageIterator *pi = TessResultIteratorGetPageIterator(it);
    char ch[MAXC];
    int x[MAXC], k = 0, right = 0, l, t, r, b;
    double conf = 0;
    do {
        if (TessPageIteratorIsAtBeginningOf(pi, RIL_TEXTLINE)) {
            grid(L, ch, x, k, right, conf);
            k = 0, conf = 0;
            TessPageIteratorBoundingBox(pi, RIL_TEXTLINE, &l, &t, &right, &b);
        }
        char *s = TessResultIteratorGetUTF8Text(it, RIL_SYMBOL);
        if (s && k < MAXC && TessPageIteratorBoundingBox(pi, RIL_SYMBOL, &l, &t, &r, &b)) {
            ch[k] = s[0];
            x[k++] = (l + r) / 2;
            conf += TessResultIteratorConfidence(it, RIL_SYMBOL);
        }
        TessDeleteText(s);
    } while (TessResultIteratorNext(it, RIL_SYMBOL));
    grid(L, ch, x, k, right, conf);
    TessResultIteratorDelete(it);
}

/* Turns the image clockwise by the orientation, reads it and parses what it read. */
static jobject run(JNIEnv *env, jlong ptr, PIX *pix, int orientation, int whole) {
    if (!pix) return NULL;
    PIX *turned = pixRotateOrth(pix, (orientation / 90 % 4 + 4) % 4);
    Lines L = {0};
    ocr((Engine *)(intptr_t)ptr, turned, &L);
    pixDestroy(&pix);
    pixDestroy(&turned);
    return result(env, &L, whole);
}

/* Cuts the area from the image first: null when none of it lies inside. */
static jobject area(JNIEnv *env, jlong ptr, PIX *pix, int orientation, int l, int t, int w, int h, jboolean detect) {
    BOX *box = boxCreateValid(l, t, w, h);
    PIX *cut = pix && box ? pixClipRectangle(pix, box, NULL) : NULL;
    boxDestroy(&box);
    pixDestroy(&pix);
    return run(env, ptr, cut, orientation, !detect);
}

/* An 8-bit grey image from 1 byte a pixel, or 3 or 4 that start with blue, green and red (BGR, or
 * ARGB ints on little-endian machines). */
static PIX *grey(const void *data, int w, int h, int bpp) {
    PIX *p = pixCreate(w, h, 8);
    l_uint32 *row = pixGetData(p);
    for (int y = 0; y < h; y++, row += pixGetWpl(p))
        for (int x = 0; x < w; x++) {
            const unsigned char *c = (const unsigned char *)data + (size_t)bpp * ((size_t)y * w + x);
            SET_DATA_BYTE(row, x, bpp == 1 ? c[0] : (c[0] * 114 + c[1] * 587 + c[2] * 299) / 1000);
        }
    return p;
}

/* NV21 gives its Y plane: 1 byte a pixel; BGR 3 bytes a pixel. */
static PIX *frame(JNIEnv *env, jbyteArray a, int w, int h, int bpp) {
    if (!a || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, a) < (jlong)w * h * bpp) return NULL;
    jbyte *bytes = (*env)->GetByteArrayElements(env, a, NULL);
    PIX *p = grey(bytes, w, h, bpp);
    (*env)->ReleaseByteArrayElements(env, a, bytes, JNI_ABORT);
    return p;
}

static PIX *jpeg(JNIEnv *env, jbyteArray a) {
    if (!a) return NULL;
    jbyte *bytes = (*env)->GetByteArrayElements(env, a, NULL);
    PIX *p = pixReadMem((const l_uint8 *)bytes, (*env)->GetArrayLength(env, a));
    (*env)->ReleaseByteArrayElements(env, a, bytes, JNI_ABORT);
    PIX *g = p ? pixConvertTo8(p, 0) : NULL;
    pixDestroy(&p);
    return g;
}

static PIX *bitmap(JNIEnv *env, jobject bmp) {
    if (!bmp) return NULL;
    jclass c = (*env)->GetObjectClass(env, bmp);
    int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    if (w <= 0 || h <= 0) return NULL;
    jintArray a = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
    jint *argb = (*env)->GetIntArrayElements(env, a, NULL);
    PIX *p = grey(argb, w, h, 4);
    (*env)->ReleaseIntArrayElements(env, a, argb, JNI_ABORT);
    return p;
}

#ifdef MRZ002
JNI(jlong, ctor)(JNIEnv *env, jobject obj, jstring cascadeFilePath) {
    Engine *e = calloc(1, sizeof *e);
    const char *path = (*env)->GetStringUTFChars(env, cascadeFilePath, NULL);
    e->cascade = strdup(path);
    (*env)->ReleaseStringUTFChars(env, cascadeFilePath, path);
#else
JNI(jlong, ctor)(JNIEnv *env, jobject obj) {
    Engine *e = calloc(1, sizeof *e);
#endif
    setMsgSeverity(L_SEVERITY_NONE);
    return (jlong)(intptr_t)e;
}

JNI(void, dtor)(ARGS) {
    Engine *e = (Engine *)(intptr_t)ptr;
    if (e->api) TessBaseAPIDelete(e->api);
    free(e->cascade);
    free(e);
}

JNI(jobject, recognize)(ARGS, jbyteArray a, jint w, jint h, jint o) { return run(env, ptr, frame(env, a, w, h, 1), o, 0); }

JNI(jobject, recognizeBGR)(ARGS, jbyteArray a, jint w, jint h, jint o) { return run(env, ptr, frame(env, a, w, h, 3), o, 0); }

JNI(jobject, recognizeJPEG)(ARGS, jbyteArray a, jint w, jint h, jint o) { return run(env, ptr, jpeg(env, a), o, 0); }

JNI(jobject, recognizeBitmap)(ARGS, jobject bmp, jint o) { return run(env, ptr, bitmap(env, bmp), o, 0); }

JNI(jobject, recognizeInAreaJPEG)(ARGS, jbyteArray a, jint w, jint h, jint o, jint al, jint at, jint aw, jint ah, jboolean detect) {
    return area(env, ptr, jpeg(env, a), o, al, at, aw, ah, detect);
}

JNI(jobject, recognizeInAreaNV21)(ARGS, jbyteArray a, jint w, jint h, jint o, jint al, jint at, jint aw, jint ah, jboolean detect) {
    return area(env, ptr, frame(env, a, w, h, 1), o, al, at, aw, ah, detect);
}

/* One MRZ line a text line; their confidence is 1. */
JNI(jobject, parseStringNative)(ARGS, jstring text) {
    Lines L = {0};
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    for (const char *p = s; *p && L.n < MAXL; p += strspn(p, "\r\n")) {
        size_t len = strcspn(p, "\r\n");
        if (len < MAXC) memcpy(L.s[L.n], p, len), L.conf[L.n++] = 1.0;
        p += len;
    }
    (*env)->ReleaseStringUTFChars(env, text, s);
    return result(env, &L, 0);
}
