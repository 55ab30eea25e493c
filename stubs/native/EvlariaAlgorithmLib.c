/*
 * A stand-in for the native algorithm library EvlariaAlgorithmLib (libEvlariaAlgorithmLib.so),
 * which the SWIG-style Java classes of com.evlaria.cloud.algorithm call and which is not part of
 * the project. The Maven build compiles it with the machine's gcc into
 * target/native/libEvlariaAlgorithmLib.so. It exports only the JNI symbols that the Java side
 * calls. Its vectors and structs are real native memory; its algorithms are plain logic written
 * for this stand-in:
 *   - activity files (format below) become per-minute records;
 *   - per-minute records become activities, one per minute;
 *   - activities become activity sessions (runs of stepping minutes, spans tagged on the tracker,
 *     ACE and swim-lap spans) and gap sessions (what was earned between them), then the user's
 *     sessions, with the activity type of the tag settings and distance and calories from the
 *     profile;
 *   - still minutes become sleep sessions with light and deep sleep;
 *   - per-minute points become graph items;
 *   - phone accelerometer samples become minute data, and minute data a sleep session.
 *
 * Activity file, format 1, as the simulated tracker (stubs/com/evlaria/ble/simulator) sends one
 * page of minutes, little-endian:
 *   offset 0     u16  format, 1
 *   offset 2     u32  time of the first minute, seconds since 1970 (UTC)
 *   offset 6     u16  n, the number of minutes (consecutive, 60 s each)
 *   offset 8     n records of 4 bytes: u16 steps, u8 points, u8 variance
 *   offset 8+4n  u16  m, the number of events
 *   then         m records of 6 bytes: u32 time, u8 kind, u8 value; kind 1 is a tap (value 2 a
 *                double tap, 3 a triple tap), kind 2 a tag (value 1 in, 0 out), kind 3 a swim lap
 *                (value: strokes), which per-minute records do not keep.
 * Strings that carry bytes (file data, raw records, CRC input) hold one byte per char, as
 * ISO-8859-1 text does.
 *
 * Units: times in seconds since 1970 (UTC), session durations in seconds, height in inches,
 * weight in pounds, distance in miles, calories in kcal.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MODELS(ret, name) JNIEXPORT ret JNICALL Java_com_evlaria_cloud_algorithm_models_EvlariaDataModelsJNI_##name
#define ALGOS(ret, name) JNIEXPORT ret JNICALL Java_com_evlaria_cloud_algorithm_algos_EvlariaDataModelsJNI_##name
#define ARGS JNIEnv *env, jclass cls
#define PTR(j) ((void *) (intptr_t) (j))
#define JPTR(p) ((jlong) (intptr_t) (p))

/* Enum values. Activity types and sleep states use the app's codes. */
enum { UNKNOWN_TYPE = 0, RUNNING_TYPE = 1, CYCLING_TYPE = 2, SWIMMING_TYPE = 3, WALKING_TYPE = 4, TENNIS_TYPE = 5,
       BASKETBALL_TYPE = 6, FOOTBALL_TYPE = 7, YOGA_TYPE = 8, DANCING_TYPE = 9, SLEEP_TYPE = 100 };
enum { MALE = 0, FEMALE = 1 };
enum { US = 0, SI = 1 };
enum { AUTO_SLEEP = 0, MANUAL_SLEEP = 1 };
enum { TAG_NON = 0, TAG_OUT = 1, TAG_IN = 2 };
enum { WAKE_STATE = 1, SLEEP_STATE = 2, DEEP_STATE = 3 };
enum { SESSION_TYPE_AUTO = 0, SESSION_TYPE_SWL = 1, SESSION_TYPE_ACE = 2, SESSION_TYPE_TAG = 3 };

#define LIB_VERSION "1.0-stand-in"
#define GRAPH_RESOLUTION 15         /* minutes in a fine graph item; coarse items are an hour */
#define MARKER_VAL (-1.0f)          /* averagePoint of a graph item without data */
#define ACTIVE_STEPS 40             /* steps that make a minute active */
#define RUN_CADENCE 140             /* steps per minute from which a session is running */
#define MAX_PAUSE_MINUTES 2         /* inactive minutes a session bridges */
#define MIN_SESSION_MINUTES 5       /* active minutes a session needs */
#define STILL_POINTS 1              /* a sleeping minute earns at most this */
#define SLEEP_VARIANCE 20           /* tracker variance of a minute of light sleep, at most */
#define DEEP_VARIANCE 5             /* tracker variance of a minute of deep sleep, at most */
#define MAX_WAKE_MINUTES 15         /* awake minutes a sleep session bridges */
#define MIN_SLEEP_MINUTES 30        /* minutes asleep a tracker sleep session needs */
#define SA_SLEEP_VARIANCE 10        /* phone variance (1e-4 g^2) of a minute of light sleep */
#define SA_DEEP_VARIANCE 2          /* phone variance of a minute of deep sleep */
#define SA_DEEP_TILT 5              /* degrees a deep-sleep minute may turn the phone */
#define SA_MIN_SLEEP_MINUTES 10     /* minutes asleep a phone sleep session needs */
#define SA_STEP_G 1.2               /* acceleration (g) a step rises above */

/* ---------------------------------------------------------------- vectors */

typedef struct {
    size_t size;
    void (*copy)(void *dst, const void *src); /* after the bytes are copied, duplicates what the element owns */
    void (*release)(void *elem);              /* frees what the element owns */
} Kind;

/* Each element has its own block, so the address get() hands out stays valid while the vector grows. */
typedef struct {
    const Kind *kind;
    void **items;
    int count, cap;
} Vec;

static Vec *vec_new(const Kind *kind) {
    Vec *v = calloc(1, sizeof(Vec));
    v->kind = kind;
    return v;
}

static void *vec_add(Vec *v, const void *src) {
    void *e = malloc(v->kind->size);
    memcpy(e, src, v->kind->size);
    if (v->kind->copy) v->kind->copy(e, src);
    if (v->count == v->cap) {
        v->cap = v->cap ? 2 * v->cap : 16;
        v->items = realloc(v->items, v->cap * sizeof(void *));
    }
    v->items[v->count++] = e;
    return e;
}

static void vec_clear(Vec *v) {
    for (int i = 0; i < v->count; i++) {
        if (v->kind->release) v->kind->release(v->items[i]);
        free(v->items[i]);
    }
    v->count = 0;
}

static void vec_free(Vec *v) {
    if (v == NULL) return;
    vec_clear(v);
    free(v->items);
    free(v);
}

static void obj_free(const Kind *kind, void *p) {
    if (p == NULL) return;
    if (kind->release) kind->release(p);
    free(p);
}

static int by_start(const void *a, const void *b) { /* every element type here begins with its int start */
    int x = **(const int *const *) a, y = **(const int *const *) b;
    return (x > y) - (x < y);
}

static jlong vec_at(JNIEnv *env, Vec *v, jint i) {
    if (i < 0 || i >= v->count) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "vector index out of range");
        return 0;
    }
    return JPTR(v->items[i]);
}

/* ---------------------------------------------------------------- structs */

typedef struct { int *v; int n, cap; } Ints;

static void ints_add(Ints *a, int x) {
    if (a->n == a->cap) {
        a->cap = a->cap ? 2 * a->cap : 64;
        a->v = realloc(a->v, a->cap * sizeof(int));
    }
    a->v[a->n++] = x;
}

static void ints_dup(Ints *a) {
    int *v = malloc((a->n ? a->n : 1) * sizeof(int));
    memcpy(v, a->v, a->n * sizeof(int));
    a->v = v;
    a->cap = a->n;
}

typedef struct { int startTime, endTime, tag, point, variance, bipedalCount, doubleTapCount, trippleTapCount; } Activity;
typedef struct { int startTime, duration, point, sType; float distance, calorie; int step, bookmarkTimestamp; } Session;
typedef struct { Session base; int type, laps, strokes, rawPoint; } ActivitySession;
typedef struct { Session base; } GapSession;
typedef struct { int index, state; } StateChange;
typedef struct {
    int startTime, duration, sleepMinute, deepSleepMinute, bookmarkTime;
    float normalizedSleepQuality;
    Vec *stateChanges;
} SleepSession;
typedef struct { SleepSession base; int isAutoDetected; } UserSleepSession;
typedef struct { jlong startTime, endTime; float averagePoint; } GraphItem;
typedef struct { int type, timestamp, intensity; } ActivityChangeTag;
typedef struct { int timestamp, timezoneOffsetInSecond; } TimezoneChange;
typedef struct { int timestamp, state; } AutoSleepStatChange;
typedef struct { float height, weight; jlong age; int gender, displayUnit; } Profile;
typedef struct {
    int startTime, timezoneOffsetInMinute;
    Ints points, variances, steps, doubleTaps, tripleTaps, tags;
} PerMinAct;
typedef struct {
    unsigned char *data;
    int length, minorFileType;
    double mobileTimestamp;
    int format, timezoneOffsetInMinute, timestamp, fileHandle;
} BinaryFile;
typedef struct { int startTime, endTime, actType, wearPos; } AceEntry;
typedef struct { int startTime, endTime, nbOflaps; } SwlEntry;
typedef struct { char *text; } String;
typedef struct { double timestamp, x, y, z; } AcceleSample;
typedef struct { int timestamp, variance, tilt, step; } MinuteData;

static const Kind K_STATE_CHANGE = { sizeof(StateChange) };

static void sleep_copy(void *dst, const void *src) {
    SleepSession *d = dst;
    const SleepSession *s = src;
    d->stateChanges = vec_new(&K_STATE_CHANGE);
    for (int i = 0; i < s->stateChanges->count; i++) vec_add(d->stateChanges, s->stateChanges->items[i]);
}
static void sleep_release(void *p) { vec_free(((SleepSession *) p)->stateChanges); }

static void permin_copy(void *dst, const void *src) {
    PerMinAct *d = dst;
    ints_dup(&d->points); ints_dup(&d->variances); ints_dup(&d->steps);
    ints_dup(&d->doubleTaps); ints_dup(&d->tripleTaps); ints_dup(&d->tags);
}
static void permin_release(void *p) {
    PerMinAct *m = p;
    free(m->points.v); free(m->variances.v); free(m->steps.v);
    free(m->doubleTaps.v); free(m->tripleTaps.v); free(m->tags.v);
}

static void file_copy(void *dst, const void *src) {
    BinaryFile *d = dst;
    d->data = malloc(d->length ? d->length : 1);
    memcpy(d->data, ((const BinaryFile *) src)->data, d->length);
}
static void file_release(void *p) { free(((BinaryFile *) p)->data); }

static const Kind K_ACTIVITY = { sizeof(Activity) };
static const Kind K_SESSION = { sizeof(Session) };
static const Kind K_ACTIVITY_SESSION = { sizeof(ActivitySession) };
static const Kind K_GAP_SESSION = { sizeof(GapSession) };
static const Kind K_SLEEP = { sizeof(SleepSession), sleep_copy, sleep_release };
static const Kind K_USER_SLEEP = { sizeof(UserSleepSession), sleep_copy, sleep_release };
static const Kind K_TAG = { sizeof(ActivityChangeTag) };
static const Kind K_TIMEZONE = { sizeof(TimezoneChange) };
static const Kind K_AUTO_SLEEP = { sizeof(AutoSleepStatChange) };
static const Kind K_PROFILE = { sizeof(Profile) };
static const Kind K_PERMIN = { sizeof(PerMinAct), permin_copy, permin_release };
static const Kind K_FILE = { sizeof(BinaryFile), file_copy, file_release };
static const Kind K_ACE = { sizeof(AceEntry) };
static const Kind K_SWL = { sizeof(SwlEntry) };
static const Kind K_SAMPLE = { sizeof(AcceleSample) };
static const Kind K_MINUTE = { sizeof(MinuteData) };
static const Kind K_GRAPH = { sizeof(GraphItem) };

/* Bytes of a Java string that holds one byte per char. */
static unsigned char *bytes_of(JNIEnv *env, jstring s, int *length) {
    *length = s ? (*env)->GetStringLength(env, s) : 0;
    unsigned char *b = malloc(*length ? *length : 1);
    if (*length) {
        const jchar *c = (*env)->GetStringChars(env, s, NULL);
        for (int i = 0; i < *length; i++) b[i] = (unsigned char) c[i];
        (*env)->ReleaseStringChars(env, s, c);
    }
    return b;
}

static int u16(const unsigned char *b, int i) { return b[i] | (b[i + 1] << 8); }

/* ---------------------------------------------------------------- activities */

static void permin_add(PerMinAct *m, int point, int variance, int step, int doubleTaps, int tripleTaps, int tag) {
    ints_add(&m->points, point);
    ints_add(&m->variances, variance);
    ints_add(&m->steps, step);
    ints_add(&m->doubleTaps, doubleTaps);
    ints_add(&m->tripleTaps, tripleTaps);
    ints_add(&m->tags, tag);
}

static void add_minutes(Vec *perMinActs, Vec *out) {
    for (int k = 0; k < perMinActs->count; k++) {
        PerMinAct *m = perMinActs->items[k];
        for (int i = 0; i < m->points.n; i++) {
            Activity a = { m->startTime + 60 * i, m->startTime + 60 * (i + 1), m->tags.v[i], m->points.v[i],
                           m->variances.v[i], m->steps.v[i], m->doubleTaps.v[i], m->tripleTaps.v[i] };
            vec_add(out, &a);
        }
    }
}

/* A sorted copy of the activities of a vector; with dropOverlap, those overlapping an earlier one are left out. */
static Activity *sorted_activities(Vec *v, int dropOverlap, int *n) {
    Activity **items = malloc((v->count ? v->count : 1) * sizeof(Activity *));
    memcpy(items, v->items, v->count * sizeof(Activity *));
    qsort(items, v->count, sizeof(Activity *), by_start);
    Activity *a = malloc((v->count ? v->count : 1) * sizeof(Activity));
    *n = 0;
    for (int i = 0; i < v->count; i++) {
        if (dropOverlap && *n > 0 && items[i]->startTime < a[*n - 1].endTime) continue;
        a[(*n)++] = *items[i];
    }
    free(items);
    return a;
}

static Activity *minutes_of(Vec *perMinActs, int *n) {
    Vec *all = vec_new(&K_ACTIVITY);
    add_minutes(perMinActs, all);
    Activity *a = sorted_activities(all, 1, n);
    vec_free(all);
    return a;
}

static int is_still(const Activity *a) {
    return a->bipedalCount == 0 && a->point <= STILL_POINTS && a->tag == TAG_NON;
}

/* ---------------------------------------------------------------- activity sessions */

static void sort_vec(Vec *v) { qsort(v->items, v->count, sizeof(void *), by_start); }

static void add_session(const Activity *a, int from, int to, int sType, int type, int laps, char *taken, Vec *out) {
    ActivitySession s = { { a[from].startTime, a[to].endTime - a[from].startTime, 0, sType } };
    for (int i = from; i <= to; i++) {
        s.base.point += a[i].point;
        s.base.step += a[i].bipedalCount;
        if (s.base.bookmarkTimestamp == 0 && a[i].doubleTapCount > 0) s.base.bookmarkTimestamp = a[i].startTime;
        taken[i] = 1;
    }
    if (type < 0) type = s.base.step * 60 / s.base.duration >= RUN_CADENCE ? RUNNING_TYPE : WALKING_TYPE;
    s.type = type;
    s.laps = laps;
    s.rawPoint = s.base.point;
    vec_add(out, &s);
}

/* The minutes from the first one starting at or after start to the last one ending at or before end. */
static void add_span_session(const Activity *a, int n, int start, int end, int sType, int type, int laps, char *taken, Vec *out) {
    int from = -1, to = -1;
    for (int i = 0; i < n; i++) {
        if (a[i].startTime >= start && a[i].endTime <= end && !taken[i]) {
            if (from < 0) from = i;
            to = i;
        }
    }
    if (from >= 0) add_session(a, from, to, sType, type, laps, taken, out);
}

static void find_sessions(Vec *activities, Vec *aces, Vec *swls, Vec *sessions, Vec *gaps) {
    int n;
    Activity *a = sorted_activities(activities, 1, &n);
    char *taken = calloc(n ? n : 1, 1);
    /* A tag in starts a tagged session, the next tag out ends it. */
    for (int i = 0; i < n; i++) {
        if (a[i].tag != TAG_IN) continue;
        int j = i + 1;
        while (j < n && a[j].tag != TAG_OUT) j++;
        if (j == n) j = n - 1;
        add_session(a, i, j, SESSION_TYPE_TAG, UNKNOWN_TYPE, 0, taken, sessions);
        i = j;
    }
    for (int k = 0; aces && k < aces->count; k++) {
        AceEntry *e = aces->items[k];
        add_span_session(a, n, e->startTime, e->endTime, SESSION_TYPE_ACE, e->actType, 0, taken, sessions);
    }
    for (int k = 0; swls && k < swls->count; k++) {
        SwlEntry *e = swls->items[k];
        add_span_session(a, n, e->startTime, e->endTime, SESSION_TYPE_SWL, SWIMMING_TYPE, e->nbOflaps, taken, sessions);
    }
    /* Runs of active minutes, bridging short pauses, within continuous data. */
    for (int i = 0; i < n; i++) {
        if (taken[i] || a[i].bipedalCount < ACTIVE_STEPS) continue;
        int last = i, active = 1, pause = 0;
        for (int k = i + 1; k < n && !taken[k] && a[k].startTime == a[k - 1].endTime; k++) {
            if (a[k].bipedalCount >= ACTIVE_STEPS) {
                last = k;
                active++;
                pause = 0;
            } else if (++pause > MAX_PAUSE_MINUTES) {
                break;
            }
        }
        if (active >= MIN_SESSION_MINUTES) add_session(a, i, last, SESSION_TYPE_AUTO, -1, 0, taken, sessions);
        i = last;
    }
    /* What the minutes outside sessions earned, per run of continuous data. */
    for (int i = 0; i < n; i++) {
        if (taken[i]) continue;
        int last = i;
        while (last + 1 < n && !taken[last + 1] && a[last + 1].startTime == a[last].endTime) last++;
        GapSession g = { { a[i].startTime, a[last].endTime - a[i].startTime, 0, SESSION_TYPE_AUTO } };
        for (int k = i; k <= last; k++) {
            g.base.point += a[k].point;
            g.base.step += a[k].bipedalCount;
        }
        if (g.base.point > 0) vec_add(gaps, &g);
        i = last;
    }
    sort_vec(sessions);
    free(taken);
    free(a);
}

/* The activity type the tag button meant at a time: the latest change at or before it, or -1. */
static int tag_type_at(Vec *tags, int time) {
    int type = -1, at = 0;
    for (int k = 0; tags && k < tags->count; k++) {
        ActivityChangeTag *t = tags->items[k];
        if (t->timestamp <= time && (type < 0 || t->timestamp >= at)) {
            type = t->type;
            at = t->timestamp;
        }
    }
    return type;
}

static double met_of(int type) {
    switch (type) {
        case RUNNING_TYPE: return 9.8;
        case CYCLING_TYPE: return 7.5;
        case SWIMMING_TYPE: return 8.0;
        case WALKING_TYPE: return 3.5;
        case TENNIS_TYPE: return 7.3;
        case BASKETBALL_TYPE: return 6.5;
        case FOOTBALL_TYPE: return 7.0;
        case YOGA_TYPE: return 2.5;
        case DANCING_TYPE: return 5.0;
        default: return 2.0;
    }
}

/* Points a minute of a type earns at least: the tracker hardly sees cycling, swimming or yoga. */
static int min_points_of(int type) {
    switch (type) {
        case CYCLING_TYPE: return 8;
        case SWIMMING_TYPE: return 10;
        case TENNIS_TYPE: case BASKETBALL_TYPE: case FOOTBALL_TYPE: return 6;
        case DANCING_TYPE: return 5;
        case YOGA_TYPE: return 2;
        default: return 0;
    }
}

static double weight_kg(const Profile *p) { return p->weight * 0.45359237; }

static float distance_of(const Profile *p, int type, int steps) {
    if (type == CYCLING_TYPE || type == SWIMMING_TYPE) return 0;
    double stride = p->height * (type == RUNNING_TYPE ? 0.65 : 0.415); /* inches */
    return (float) (steps * stride / 63360.0);
}

static int build_user_sessions(Vec *sessions, Vec *gaps, Vec *newSessions, Vec *newGaps, Vec *tags, const Profile *p) {
    for (int k = 0; k < sessions->count; k++) {
        ActivitySession s = *(ActivitySession *) sessions->items[k];
        if (s.base.sType == SESSION_TYPE_TAG) {
            int type = tag_type_at(tags, s.base.startTime);
            if (type >= 0) s.type = type;
        }
        int minutes = s.base.duration / 60;
        if (s.base.point < min_points_of(s.type) * minutes) s.base.point = min_points_of(s.type) * minutes;
        s.base.distance = distance_of(p, s.type, s.base.step);
        s.base.calorie = (float) (met_of(s.type) * weight_kg(p) * s.base.duration / 3600.0);
        vec_add(newSessions, &s);
    }
    for (int k = 0; k < gaps->count; k++) {
        GapSession g = *(GapSession *) gaps->items[k];
        g.base.distance = distance_of(p, WALKING_TYPE, g.base.step);
        g.base.calorie = (float) (0.0005 * weight_kg(p) * g.base.step);
        vec_add(newGaps, &g);
    }
    return 0;
}

/* ---------------------------------------------------------------- sleep */

/* One sleep session over minutes from..to; starts, ends, states and taps are per minute. */
static void add_sleep(const int *starts, const int *ends, const int *states, const int *taps, int from, int to, Vec *out) {
    SleepSession s = { starts[from], ends[to] - starts[from] };
    s.stateChanges = vec_new(&K_STATE_CHANGE);
    for (int i = from; i <= to; i++) {
        int minutes = (ends[i] - starts[i]) / 60;
        if (states[i] != WAKE_STATE) s.sleepMinute += minutes;
        if (states[i] == DEEP_STATE) s.deepSleepMinute += minutes;
        if (s.bookmarkTime == 0 && taps && taps[i] > 0) s.bookmarkTime = starts[i];
        if (i == from || states[i] != states[i - 1]) {
            StateChange c = { (starts[i] - s.startTime) / 60, states[i] };
            vec_add(s.stateChanges, &c);
        }
    }
    s.normalizedSleepQuality = s.duration > 0 ? (float) s.sleepMinute * 60 / s.duration : 0;
    vec_add(out, &s);
    sleep_release(&s);
}

/* Runs of sleeping minutes, bridging short wakes, within continuous data. */
static int find_sleeps(const int *starts, const int *ends, const int *states, const int *taps, int n, int minMinutes, Vec *out) {
    int found = 0;
    for (int i = 0; i < n; i++) {
        if (states[i] == WAKE_STATE) continue;
        int last = i, asleep = (ends[i] - starts[i]) / 60, wake = 0;
        for (int k = i + 1; k < n && starts[k] == ends[k - 1]; k++) {
            if (states[k] != WAKE_STATE) {
                last = k;
                asleep += (ends[k] - starts[k]) / 60;
                wake = 0;
            } else if (++wake > MAX_WAKE_MINUTES) {
                break;
            }
        }
        if (asleep >= minMinutes) {
            add_sleep(starts, ends, states, taps, i, last, out);
            found++;
        }
        i = last;
    }
    return found;
}

/*
 * asleep gets the sleep found in still minutes; marked gets the spans the wearer marked on the
 * tracker, tagging in when going to bed and out when awake.
 */
static int build_sleep_sessions(Vec *activities, Vec *asleep, Vec *marked) {
    int n;
    Activity *a = sorted_activities(activities, 1, &n);
    int *starts = malloc((n ? n : 1) * 4 * sizeof(int)), *ends = starts + n, *states = ends + n, *taps = states + n;
    for (int i = 0; i < n; i++) {
        starts[i] = a[i].startTime;
        ends[i] = a[i].endTime;
        taps[i] = a[i].doubleTapCount;
        states[i] = !is_still(&a[i]) || a[i].variance > SLEEP_VARIANCE ? WAKE_STATE
                : a[i].variance <= DEEP_VARIANCE ? DEEP_STATE : SLEEP_STATE;
    }
    int found = find_sleeps(starts, ends, states, taps, n, MIN_SLEEP_MINUTES, asleep);
    for (int i = 0; i < n; i++) {
        if (a[i].tag != TAG_IN) continue;
        int j = i + 1;
        while (j < n && a[j].tag != TAG_OUT) j++;
        if (j == n) break;
        add_sleep(starts, ends, states, taps, i, j, marked);
        i = j;
    }
    free(starts);
    free(a);
    return found;
}

static int auto_sleep_on_at(Vec *changes, int time) {
    int state = AUTO_SLEEP, at = 0, seen = 0;
    for (int k = 0; changes && k < changes->count; k++) {
        AutoSleepStatChange *c = changes->items[k];
        if (c->timestamp <= time && (!seen || c->timestamp >= at)) {
            state = c->state;
            at = c->timestamp;
            seen = 1;
        }
    }
    return state == AUTO_SLEEP;
}

/*
 * The user's sleep: the marked spans whose tag meant sleep, then the found sleep while auto sleep
 * was on that no marked span overlaps. Timezone changes do not move UTC times, so they are not
 * needed here.
 */
static int build_user_sleep_sessions(Vec *asleep, Vec *marked, Vec *tags, Vec *autoSleep, Vec *out) {
    int first = out->count;
    for (int k = 0; k < marked->count; k++) {
        SleepSession *s = marked->items[k];
        if (tag_type_at(tags, s->startTime) != SLEEP_TYPE) continue;
        UserSleepSession u = { *s, 0 };
        vec_add(out, &u);
    }
    int manual = out->count;
    for (int k = 0; k < asleep->count; k++) {
        SleepSession *s = asleep->items[k];
        int overlaps = 0;
        for (int m = first; m < manual; m++) {
            SleepSession *t = out->items[m];
            if (s->startTime < t->startTime + t->duration && t->startTime < s->startTime + s->duration) overlaps = 1;
        }
        if (overlaps || !auto_sleep_on_at(autoSleep, s->startTime)) continue;
        UserSleepSession u = { *s, 1 };
        vec_add(out, &u);
    }
    sort_vec(out);
    return out->count - first;
}

/* ---------------------------------------------------------------- graph items */

static void graph_items(const Activity *a, int n, int minutes, Vec *out) {
    if (n == 0) return;
    int bucket = minutes * 60;
    for (long t = (long) a[0].startTime / bucket * bucket, i = 0; t < a[n - 1].endTime; t += bucket) {
        long points = 0, counted = 0;
        for (; i < n && a[i].startTime < t + bucket; i++) {
            points += a[i].point;
            counted += (a[i].endTime - a[i].startTime) / 60;
        }
        GraphItem g = { t, t + bucket, counted ? (float) points / counted : MARKER_VAL };
        vec_add(out, &g);
    }
}

/* ---------------------------------------------------------------- activity files */

static char sProcessMsg[256] = "";

static uint32_t u32(const unsigned char *b, int i) { return (uint32_t) u16(b, i) | (uint32_t) u16(b, i + 2) << 16; }

/*
 * Adds the file's minutes from firstTs on as one per-minute record; returns an error or NULL.
 * Normalizing moves the minutes onto whole minutes of the clock.
 */
static const char *parse_file(const BinaryFile *f, double firstTs, int normalizing, Vec *out) {
    const unsigned char *d = f->data;
    if (f->length < 8 || u16(d, 0) != 1) return "unsupported activity file format";
    int n = u16(d, 6), events = 10 + 4 * n;
    if (f->length < events || f->length < events + 6 * u16(d, events - 2)) return "activity file cut short";
    int first = (int) u32(d, 2);
    if (normalizing) first = (first + 30) / 60 * 60;
    PerMinAct m = { 0, f->timezoneOffsetInMinute };
    int skipped = 0;
    for (int i = 0; i < n; i++) {
        const unsigned char *r = d + 8 + 4 * i;
        if (first + 60 * i < firstTs) {
            skipped++;
            continue;
        }
        permin_add(&m, r[2], r[3], u16(r, 0), 0, 0, TAG_NON);
    }
    m.startTime = first + 60 * skipped;
    for (int k = 0; k < u16(d, events - 2); k++) {
        const unsigned char *e = d + events + 6 * k;
        int i = ((int) u32(e, 0) - m.startTime) / 60;
        if (i < 0 || i >= m.points.n) continue;
        if (e[4] == 1 && e[5] == 2) m.doubleTaps.v[i]++;
        if (e[4] == 1 && e[5] == 3) m.tripleTaps.v[i]++;
        if (e[4] == 2) m.tags.v[i] = e[5] == 1 ? TAG_IN : TAG_OUT;
    }
    if (m.points.n > 0) vec_add(out, &m);
    permin_release(&m);
    return NULL;
}

static jstring parse_files(JNIEnv *env, Vec *files, double firstTs, int normalizing, Vec *perMinActs) {
    const char *error = NULL;
    for (int k = 0; k < files->count && error == NULL; k++) error = parse_file(files->items[k], firstTs, normalizing, perMinActs);
    if (error) snprintf(sProcessMsg, sizeof(sProcessMsg), "%s", error);
    else snprintf(sProcessMsg, sizeof(sProcessMsg), "parsed %d files into %d records", files->count, perMinActs->count);
    return (*env)->NewStringUTF(env, error ? error : "");
}

static int hex_digit(int c) {
    return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

static short un_hex(int high, int low) {
    int h = hex_digit(high), l = hex_digit(low);
    return h < 0 || l < 0 ? -1 : (short) (h << 4 | l);
}

/* ================================================================ models JNI */

#define VEC_NEW(Name, kind) MODELS(jlong, new_1##Name##_1_1SWIG_10)(ARGS) { return JPTR(vec_new(&kind)); }
#define VEC_DELETE(Name) MODELS(void, delete_1##Name)(ARGS, jlong p) { vec_free(PTR(p)); }
#define VEC_SIZE(Name) MODELS(jlong, Name##_1size)(ARGS, jlong p, jobject o) { return ((Vec *) PTR(p))->count; }
#define VEC_IS_EMPTY(Name) MODELS(jboolean, Name##_1isEmpty)(ARGS, jlong p, jobject o) { return ((Vec *) PTR(p))->count == 0; }
#define VEC_CLEAR(Name) MODELS(void, Name##_1clear)(ARGS, jlong p, jobject o) { vec_clear(PTR(p)); }
#define VEC_ADD(Name) MODELS(void, Name##_1add)(ARGS, jlong p, jobject o, jlong e, jobject eo) { vec_add(PTR(p), PTR(e)); }
#define VEC_GET(Name) MODELS(jlong, Name##_1get)(ARGS, jlong p, jobject o, jint i) { return vec_at(env, PTR(p), i); }
#define GET(jt, Name, T, field) MODELS(jt, Name##_1##field##_1get)(ARGS, jlong p, jobject o) { return ((T *) PTR(p))->field; }
#define SET(jt, Name, T, field) MODELS(void, Name##_1##field##_1set)(ARGS, jlong p, jobject o, jt value) { ((T *) PTR(p))->field = value; }
#define DELETE(Name, kind) MODELS(void, delete_1##Name)(ARGS, jlong p) { obj_free(&kind, PTR(p)); }
#define UPCAST(Name) MODELS(jlong, Name##_1SWIGUpcast)(ARGS, jlong p) { return p; } /* the base part comes first */
#define CONSTANT(mangled, value) MODELS(jint, mangled)(ARGS) { return value; }

VEC_NEW(ActivitySessionShineVect, K_ACTIVITY_SESSION)
VEC_DELETE(ActivitySessionShineVect)
VEC_SIZE(ActivitySessionShineVect)
VEC_IS_EMPTY(ActivitySessionShineVect)
VEC_GET(ActivitySessionShineVect)

VEC_NEW(GapSessionShineVect, K_GAP_SESSION)
VEC_DELETE(GapSessionShineVect)
VEC_SIZE(GapSessionShineVect)
VEC_IS_EMPTY(GapSessionShineVect)
VEC_GET(GapSessionShineVect)

VEC_NEW(SessionShineVect, K_SESSION)
VEC_DELETE(SessionShineVect)
VEC_ADD(SessionShineVect)
VEC_SIZE(SessionShineVect)
VEC_IS_EMPTY(SessionShineVect)
VEC_GET(SessionShineVect)

VEC_NEW(PerMinActShineVect, K_PERMIN)
VEC_DELETE(PerMinActShineVect)
VEC_ADD(PerMinActShineVect)

VEC_NEW(UserSleepSessionShineVect, K_USER_SLEEP)
VEC_DELETE(UserSleepSessionShineVect)
VEC_SIZE(UserSleepSessionShineVect)
VEC_GET(UserSleepSessionShineVect)

VEC_NEW(SleepSessionShineVect, K_SLEEP)
VEC_DELETE(SleepSessionShineVect)
VEC_CLEAR(SleepSessionShineVect)
VEC_SIZE(SleepSessionShineVect)
VEC_GET(SleepSessionShineVect)

VEC_NEW(SAAcceleSampleVect, K_SAMPLE)
VEC_DELETE(SAAcceleSampleVect)
VEC_ADD(SAAcceleSampleVect)
VEC_SIZE(SAAcceleSampleVect)
VEC_GET(SAAcceleSampleVect)

VEC_NEW(SAMinuteDataVect, K_MINUTE)
VEC_DELETE(SAMinuteDataVect)
VEC_CLEAR(SAMinuteDataVect)
VEC_ADD(SAMinuteDataVect)
VEC_SIZE(SAMinuteDataVect)
VEC_GET(SAMinuteDataVect)

VEC_NEW(ActivityChangeTagShineVect, K_TAG)
VEC_DELETE(ActivityChangeTagShineVect)
VEC_ADD(ActivityChangeTagShineVect)
VEC_NEW(TimezoneChangeShineVect, K_TIMEZONE)
VEC_DELETE(TimezoneChangeShineVect)
VEC_NEW(AutoSleepStatChangeShineVect, K_AUTO_SLEEP)
VEC_DELETE(AutoSleepStatChangeShineVect)
VEC_NEW(GraphItemShineVect, K_GRAPH)
VEC_DELETE(GraphItemShineVect)
VEC_SIZE(GraphItemShineVect)
VEC_GET(GraphItemShineVect)
GET(jlong, GraphItemShine, GraphItem, startTime)
GET(jfloat, GraphItemShine, GraphItem, averagePoint)
DELETE(GraphItemShine, K_GRAPH)
VEC_NEW(BinaryFileShineVect, K_FILE)
VEC_DELETE(BinaryFileShineVect)
VEC_ADD(BinaryFileShineVect)
VEC_NEW(ActivityShineVect, K_ACTIVITY)
VEC_DELETE(ActivityShineVect)
VEC_ADD(ActivityShineVect)
VEC_NEW(ACEEntryVect, K_ACE)
VEC_DELETE(ACEEntryVect)
VEC_NEW(SWLEntryVect, K_SWL)
VEC_DELETE(SWLEntryVect)
VEC_DELETE(StringVect)

MODELS(jlong, new_1ActivityShine_1_1SWIG_12)(ARGS) { return JPTR(calloc(1, sizeof(Activity))); }
SET(jint, ActivityShine, Activity, startTime)
SET(jint, ActivityShine, Activity, endTime)
SET(jint, ActivityShine, Activity, point)
SET(jint, ActivityShine, Activity, variance)
SET(jint, ActivityShine, Activity, bipedalCount)
DELETE(ActivityShine, K_ACTIVITY)

MODELS(jlong, new_1ActivityChangeTagShine_1_1SWIG_12)(ARGS) { return JPTR(calloc(1, sizeof(ActivityChangeTag))); }
SET(jint, ActivityChangeTagShine, ActivityChangeTag, type)
SET(jint, ActivityChangeTagShine, ActivityChangeTag, timestamp)
DELETE(ActivityChangeTagShine, K_TAG)

GET(jint, SessionShine, Session, startTime)
GET(jint, SessionShine, Session, duration)
GET(jint, SessionShine, Session, point)
GET(jint, SessionShine, Session, sType)
GET(jfloat, SessionShine, Session, distance)
GET(jfloat, SessionShine, Session, calorie)
GET(jint, SessionShine, Session, step)
DELETE(SessionShine, K_SESSION)

GET(jint, ActivitySessionShine, ActivitySession, type)
GET(jint, ActivitySessionShine, ActivitySession, laps)
GET(jint, ActivitySessionShine, ActivitySession, rawPoint)
UPCAST(ActivitySessionShine)
DELETE(ActivitySessionShine, K_ACTIVITY_SESSION)

UPCAST(GapSessionShine)
DELETE(GapSessionShine, K_GAP_SESSION)

MODELS(jlong, new_1ProfileShine_1_1SWIG_15)(ARGS) {
    Profile *p = calloc(1, sizeof(Profile));
    *p = (Profile) { 68, 160, 30, MALE, US };
    return JPTR(p);
}
SET(jfloat, ProfileShine, Profile, height)
SET(jfloat, ProfileShine, Profile, weight)
SET(jlong, ProfileShine, Profile, age)
SET(jint, ProfileShine, Profile, gender)
SET(jint, ProfileShine, Profile, displayUnit)
DELETE(ProfileShine, K_PROFILE)

MODELS(jlong, new_1PerMinActShine_1_1SWIG_10)(ARGS, jint startTime, jint timezoneOffsetInMinute) {
    PerMinAct *m = calloc(1, sizeof(PerMinAct));
    m->startTime = startTime;
    m->timezoneOffsetInMinute = timezoneOffsetInMinute;
    return JPTR(m);
}
MODELS(void, PerMinActShine_1add_1_1SWIG_11)(ARGS, jlong p, jobject o, jint point, jint variance, jint step, jint doubleTaps, jint tripleTaps) {
    permin_add(PTR(p), point, variance, step, doubleTaps, tripleTaps, TAG_NON);
}
DELETE(PerMinActShine, K_PERMIN)

/* A file of the given data, whose chars are its bytes. */
MODELS(jlong, new_1BinaryFileShine_1_1SWIG_16)(ARGS, jstring data) {
    BinaryFile *f = calloc(1, sizeof(BinaryFile));
    f->data = bytes_of(env, data, &f->length);
    return JPTR(f);
}
DELETE(BinaryFileShine, K_FILE)

MODELS(jlong, new_1SAAcceleSample)(ARGS) { return JPTR(calloc(1, sizeof(AcceleSample))); }
SET(jdouble, SAAcceleSample, AcceleSample, timestamp)
GET(jdouble, SAAcceleSample, AcceleSample, timestamp)
SET(jdouble, SAAcceleSample, AcceleSample, x)
GET(jdouble, SAAcceleSample, AcceleSample, x)
SET(jdouble, SAAcceleSample, AcceleSample, y)
GET(jdouble, SAAcceleSample, AcceleSample, y)
SET(jdouble, SAAcceleSample, AcceleSample, z)
GET(jdouble, SAAcceleSample, AcceleSample, z)
DELETE(SAAcceleSample, K_SAMPLE)

SET(jint, SAMinuteData, MinuteData, tilt)
DELETE(SAMinuteData, K_MINUTE)

GET(jint, SleepSessionShine, SleepSession, startTime)
GET(jint, SleepSessionShine, SleepSession, duration)
GET(jint, SleepSessionShine, SleepSession, sleepMinute)
GET(jint, SleepSessionShine, SleepSession, deepSleepMinute)
MODELS(jlong, SleepSessionShine_1stateChanges_1get)(ARGS, jlong p, jobject o) { return JPTR(((SleepSession *) PTR(p))->stateChanges); }
DELETE(SleepSessionShine, K_SLEEP)

VEC_SIZE(SleepStateShineVect)
VEC_GET(SleepStateShineVect)
GET(jint, SleepStateChangeShine, StateChange, index)
GET(jint, SleepStateChangeShine, StateChange, state)

GET(jint, UserSleepSessionShine, UserSleepSession, isAutoDetected)
UPCAST(UserSleepSessionShine)
DELETE(UserSleepSessionShine, K_USER_SLEEP)

CONSTANT(SESSION_1TYPE_1AUTO_1get, SESSION_TYPE_AUTO)
CONSTANT(SESSION_1TYPE_1SWL_1get, SESSION_TYPE_SWL)
CONSTANT(SESSION_1TYPE_1ACE_1get, SESSION_TYPE_ACE)
CONSTANT(SESSION_1TYPE_1TAG_1get, SESSION_TYPE_TAG)
CONSTANT(WALKING_1TYPE_1get, WALKING_TYPE)
CONSTANT(RUNNING_1TYPE_1get, RUNNING_TYPE)
CONSTANT(CYCLING_1TYPE_1get, CYCLING_TYPE)
CONSTANT(DANCING_1TYPE_1get, DANCING_TYPE)
CONSTANT(FOOTBALL_1TYPE_1get, FOOTBALL_TYPE)
CONSTANT(BASKETBALL_1TYPE_1get, BASKETBALL_TYPE)
CONSTANT(TENNIS_1TYPE_1get, TENNIS_TYPE)
CONSTANT(SWIMMING_1TYPE_1get, SWIMMING_TYPE)
CONSTANT(UNKNOWN_1TYPE_1get, UNKNOWN_TYPE)
CONSTANT(YOGA_1TYPE_1get, YOGA_TYPE)
CONSTANT(SLEEP_1TYPE_1get, SLEEP_TYPE)
CONSTANT(MALE_1get, MALE)
CONSTANT(FEMALE_1get, FEMALE)
CONSTANT(SI_1get, SI)
CONSTANT(US_1get, US)

/* ================================================================ algos JNI */

/* Algorithm objects hold no state; each still gets its own block for new and delete. */
#define ALGO_NEW(Name) ALGOS(jlong, new_1##Name)(ARGS) { return JPTR(calloc(1, 1)); }
#define ALGO_DELETE(Name) ALGOS(void, delete_1##Name)(ARGS, jlong p) { free(PTR(p)); }

ALGOS(jlong, BinaryFileAlgorithmProcessMsg_1get)(ARGS) { return JPTR(sProcessMsg); }
ALGOS(jint, GRAPH_1RESOLUTION_1get)(ARGS) { return GRAPH_RESOLUTION; }
ALGOS(jfloat, MARKER_1VAL_1get)(ARGS) { return MARKER_VAL; }
ALGOS(jstring, EVLARIA_1ALGO_1LIB_1VER_1get)(ARGS) { return (*env)->NewStringUTF(env, LIB_VERSION); }

/* CRC-32 (IEEE) of the string's bytes, continued from *initCrc (0 when null), in a new uint32_t. */
ALGOS(jlong, calcCrc32)(ARGS, jlong initCrc, jstring s) {
    int length;
    unsigned char *b = bytes_of(env, s, &length);
    uint32_t crc = ~(initCrc ? *(uint32_t *) PTR(initCrc) : 0);
    for (int i = 0; i < length; i++) {
        crc ^= b[i];
        for (int k = 0; k < 8; k++) crc = crc >> 1 ^ (0xEDB88320u & -(crc & 1));
    }
    free(b);
    uint32_t *result = malloc(sizeof(uint32_t));
    *result = ~crc;
    return JPTR(result);
}

ALGOS(jshort, unHex)(ARGS, jchar high, jchar low) { return un_hex(high, low); }

static jint read_le(JNIEnv *env, jstring raw, jlong index, int size) {
    int length;
    unsigned char *b = bytes_of(env, raw, &length);
    uint32_t value = 0;
    if (index < 0 || index + size > length) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "index out of range");
    } else {
        for (int i = size - 1; i >= 0; i--) value = value << 8 | b[index + i];
    }
    free(b);
    return (jint) value;
}
ALGOS(jint, readLittleEndianUint16)(ARGS, jstring raw, jlong index) { return read_le(env, raw, index, 2); }
ALGOS(jint, readLittleEndianUint32)(ARGS, jstring raw, jlong index) { return read_le(env, raw, index, 4); }

/* Fills the holes before and between the activities with empty minutes, from lastEndTs on. */
ALGOS(void, padActivities)(ARGS, jlong lastEndTs, jlong p, jobject o) {
    Vec *v = PTR(p);
    int n;
    Activity *a = sorted_activities(v, 0, &n);
    vec_clear(v);
    long t = lastEndTs > 0 || n == 0 ? lastEndTs : a[0].startTime;
    for (int i = 0; i < n; i++) {
        for (; t + 60 <= a[i].startTime; t += 60) {
            Activity empty = { (int) t, (int) t + 60 };
            vec_add(v, &empty);
        }
        vec_add(v, &a[i]);
        if (a[i].endTime > t) t = a[i].endTime;
    }
    free(a);
}

ALGOS(void, getActivities)(ARGS, jlong perMin, jobject perMinO, jlong out, jobject outO) {
    add_minutes(PTR(perMin), PTR(out));
}

static void add_without_overlap(Vec *perMin, Vec *out, int mergeSleep) {
    int n;
    Activity *a = minutes_of(perMin, &n);
    for (int i = 0; i < n; i++) {
        Activity m = a[i];
        /* Merged, a run of still minutes becomes one activity with their average variance. */
        for (int k = i + 1; mergeSleep && is_still(&m) && k < n && is_still(&a[k]) && a[k].startTime == m.endTime; k++, i++) {
            int minutes = (m.endTime - m.startTime) / 60;
            m.variance = (m.variance * minutes + a[k].variance) / (minutes + 1);
            m.point += a[k].point;
            m.doubleTapCount += a[k].doubleTapCount;
            m.trippleTapCount += a[k].trippleTapCount;
            m.endTime = a[k].endTime;
        }
        vec_add(out, &m);
    }
    free(a);
}

ALGOS(void, getActivitiesWithoutOverlap)(ARGS, jlong perMin, jobject perMinO, jlong out, jobject outO) {
    add_without_overlap(PTR(perMin), PTR(out), 0);
}
ALGOS(void, getActivitiesFromPerMinActs_1_1SWIG_10)(ARGS, jlong perMin, jobject perMinO, jlong out, jobject outO, jboolean merge) {
    add_without_overlap(PTR(perMin), PTR(out), merge);
}
ALGOS(void, getActivitiesFromPerMinActs_1_1SWIG_11)(ARGS, jlong perMin, jobject perMinO, jlong out, jobject outO) {
    add_without_overlap(PTR(perMin), PTR(out), 0);
}

ALGO_NEW(EvlariaAlgorithmInterface)
ALGO_DELETE(EvlariaAlgorithmInterface)
ALGOS(jstring, EvlariaAlgorithmInterface_1getVersion)(ARGS) { return (*env)->NewStringUTF(env, LIB_VERSION); }

/* Each raw record is "<time received>:<activity file in hex>"; the file carries its own times. */
ALGOS(jstring, EvlariaAlgorithmInterface_1parseRawBinary)(ARGS, jlong records, jobject recordsO, jlong deviceType, jdouble firstTs, jlong perMin, jobject perMinO) {
    Vec *raw = PTR(records), *files = vec_new(&K_FILE);
    for (int k = 0; k < raw->count; k++) {
        const char *text = ((String *) raw->items[k])->text, *hex = strchr(text, ':');
        if (hex == NULL) continue;
        BinaryFile f = { NULL, 0, 0, 0, 1, 0, atoi(text) };
        int digits = strlen(++hex);
        f.data = malloc(digits / 2 + 1);
        for (int i = 0; 2 * i + 1 < digits; i++) f.data[f.length++] = (unsigned char) un_hex(hex[2 * i], hex[2 * i + 1]);
        vec_add(files, &f);
        free(f.data);
    }
    jstring result = parse_files(env, files, firstTs, 1, PTR(perMin));
    vec_free(files);
    return result;
}
ALGOS(jstring, EvlariaAlgorithmInterface_1parseBinary_1_1SWIG_10)(ARGS, jlong files, jobject filesO, jlong deviceType, jdouble firstTs, jlong perMin, jobject perMinO, jboolean normalizing) {
    return parse_files(env, PTR(files), firstTs, normalizing, PTR(perMin));
}
ALGOS(jstring, EvlariaAlgorithmInterface_1parseBinary_1_1SWIG_11)(ARGS, jlong files, jobject filesO, jlong deviceType, jdouble firstTs, jlong perMin, jobject perMinO) {
    return parse_files(env, PTR(files), firstTs, 1, PTR(perMin));
}

ALGOS(jstring, EvlariaAlgorithmInterface_1buildUserActivitySessions)(ARGS, jlong perMin, jobject perMinO, jlong tags, jobject tagsO,
        jlong timezones, jobject timezonesO, jlong profile, jobject profileO, jlong deviceType, jlong sessions, jobject sessionsO,
        jlong gaps, jobject gapsO) {
    Vec *activities = vec_new(&K_ACTIVITY), *found = vec_new(&K_ACTIVITY_SESSION), *foundGaps = vec_new(&K_GAP_SESSION);
    add_without_overlap(PTR(perMin), activities, 0);
    find_sessions(activities, NULL, NULL, found, foundGaps);
    build_user_sessions(found, foundGaps, PTR(sessions), PTR(gaps), PTR(tags), PTR(profile));
    vec_free(activities);
    vec_free(found);
    vec_free(foundGaps);
    return (*env)->NewStringUTF(env, "");
}

ALGOS(jstring, EvlariaAlgorithmInterface_1buildUserSleepSessions)(ARGS, jlong perMin, jobject perMinO, jlong tags, jobject tagsO,
        jlong timezones, jobject timezonesO, jlong autoSleep, jobject autoSleepO, jlong out, jobject outO) {
    Vec *activities = vec_new(&K_ACTIVITY), *asleep = vec_new(&K_SLEEP), *marked = vec_new(&K_SLEEP);
    add_without_overlap(PTR(perMin), activities, 0);
    build_sleep_sessions(activities, asleep, marked);
    build_user_sleep_sessions(asleep, marked, PTR(tags), PTR(autoSleep), PTR(out));
    vec_free(activities);
    vec_free(asleep);
    vec_free(marked);
    return (*env)->NewStringUTF(env, "");
}

/* Fine items of GRAPH_RESOLUTION minutes into the first vector, hourly items into the second. */
ALGOS(jstring, EvlariaAlgorithmInterface_1buildGraphItems)(ARGS, jlong perMin, jobject perMinO, jlong fine, jobject fineO, jlong hourly, jobject hourlyO) {
    int n;
    Activity *a = minutes_of(PTR(perMin), &n);
    graph_items(a, n, GRAPH_RESOLUTION, PTR(fine));
    graph_items(a, n, 60, PTR(hourly));
    free(a);
    return (*env)->NewStringUTF(env, "");
}

ALGO_NEW(GraphItemShineAlgorithm)
ALGO_DELETE(GraphItemShineAlgorithm)
ALGOS(jint, GraphItemShineAlgorithm_1buildGraphItems)(ARGS, jlong p, jobject o, jlong activities, jobject activitiesO,
        jlong fine, jobject fineO, jlong hourly, jobject hourlyO) {
    int n;
    Activity *a = sorted_activities(PTR(activities), 1, &n);
    graph_items(a, n, GRAPH_RESOLUTION, PTR(fine));
    graph_items(a, n, 60, PTR(hourly));
    free(a);
    return 0;
}

ALGO_NEW(ActivitySessionsShineAlgorithm)
ALGO_DELETE(ActivitySessionsShineAlgorithm)
ALGOS(jint, ActivitySessionsShineAlgorithm_1buildActivitySession)(ARGS, jlong p, jobject o, jlong activities, jobject activitiesO,
        jlong aces, jobject acesO, jlong swls, jobject swlsO, jlong sessions, jobject sessionsO, jlong gaps, jobject gapsO) {
    find_sessions(PTR(activities), PTR(aces), PTR(swls), PTR(sessions), PTR(gaps));
    return 0;
}
ALGOS(jint, ActivitySessionsShineAlgorithm_1buildUserSessions)(ARGS, jlong p, jobject o, jlong sessions, jobject sessionsO,
        jlong gaps, jobject gapsO, jlong newSessions, jobject newSessionsO, jlong newGaps, jobject newGapsO, jlong tags, jobject tagsO,
        jlong profile, jobject profileO) {
    return build_user_sessions(PTR(sessions), PTR(gaps), PTR(newSessions), PTR(newGaps), PTR(tags), PTR(profile));
}

ALGO_NEW(ActivitySessionsFlashAlgorithm)
ALGO_DELETE(ActivitySessionsFlashAlgorithm)
ALGOS(jlong, ActivitySessionsFlashAlgorithm_1SWIGUpcast)(ARGS, jlong p) { return p; }
ALGOS(jint, ActivitySessionsFlashAlgorithm_1buildActivitySession)(ARGS, jlong p, jobject o, jlong activities, jobject activitiesO,
        jlong sessions, jobject sessionsO, jlong gaps, jobject gapsO) {
    find_sessions(PTR(activities), NULL, NULL, PTR(sessions), PTR(gaps));
    return 0;
}
ALGOS(jint, ActivitySessionsFlashAlgorithm_1buildUserSessions)(ARGS, jlong p, jobject o, jlong sessions, jobject sessionsO,
        jlong gaps, jobject gapsO, jlong newSessions, jobject newSessionsO, jlong newGaps, jobject newGapsO, jlong tags, jobject tagsO,
        jlong profile, jobject profileO) {
    return build_user_sessions(PTR(sessions), PTR(gaps), PTR(newSessions), PTR(newGaps), PTR(tags), PTR(profile));
}

ALGO_NEW(SleepSessionsShineAlgorithm)
ALGO_DELETE(SleepSessionsShineAlgorithm)
ALGOS(jint, SleepSessionsShineAlgorithm_1buildSleepSession)(ARGS, jlong p, jobject o, jlong activities, jobject activitiesO,
        jlong asleep, jobject asleepO, jlong marked, jobject markedO) {
    return build_sleep_sessions(PTR(activities), PTR(asleep), PTR(marked));
}
ALGOS(jint, SleepSessionsShineAlgorithm_1buildUserSleepSession)(ARGS, jlong p, jobject o, jlong asleep, jobject asleepO,
        jlong marked, jobject markedO, jlong tags, jobject tagsO, jlong timezones, jobject timezonesO, jlong autoSleep,
        jobject autoSleepO, jlong out, jobject outO) {
    return build_user_sleep_sessions(PTR(asleep), PTR(marked), PTR(tags), PTR(autoSleep), PTR(out));
}

ALGO_NEW(StandAloneSleepAlgorithm)
ALGO_DELETE(StandAloneSleepAlgorithm)

/*
 * Per minute of samples: the variance of the acceleration's magnitude in 1e-4 g^2, the degrees
 * its mean direction turned since the minute before, and the rises above SA_STEP_G as steps.
 */
ALGOS(jint, StandAloneSleepAlgorithm_1getMinuteDataFromSamples)(ARGS, jlong p, jobject o, jlong samples, jobject samplesO, jlong out, jobject outO) {
    Vec *v = PTR(samples);
    double px = 0, py = 0, pz = 0;
    int minutes = 0;
    for (int i = 0; i < v->count;) {
        long minute = (long) floor(((AcceleSample *) v->items[i])->timestamp / 60);
        double sum = 0, squares = 0, x = 0, y = 0, z = 0, before = 0;
        int count = 0, steps = 0;
        for (; i < v->count && (long) floor(((AcceleSample *) v->items[i])->timestamp / 60) == minute; i++, count++) {
            AcceleSample *s = v->items[i];
            double g = sqrt(s->x * s->x + s->y * s->y + s->z * s->z);
            if (count > 0 && before <= SA_STEP_G && g > SA_STEP_G) steps++;
            before = g;
            sum += g;
            squares += g * g;
            x += s->x;
            y += s->y;
            z += s->z;
        }
        double mean = sum / count, norms = sqrt((x * x + y * y + z * z) * (px * px + py * py + pz * pz));
        double turn = norms > 0 ? acos(fmax(-1, fmin(1, (x * px + y * py + z * pz) / norms))) * 180 / M_PI : 0;
        MinuteData m = { (int) (minute * 60), (int) lround(1e4 * fmax(0, squares / count - mean * mean)), (int) lround(turn), steps };
        vec_add(PTR(out), &m);
        px = x;
        py = y;
        pz = z;
        minutes++;
    }
    return minutes;
}

ALGOS(jint, StandAloneSleepAlgorithm_1buildSleepSession)(ARGS, jlong p, jobject o, jlong minuteData, jobject minuteDataO, jlong out, jobject outO) {
    Vec *v = PTR(minuteData);
    int n = v->count;
    MinuteData **m = malloc((n ? n : 1) * sizeof(MinuteData *));
    memcpy(m, v->items, n * sizeof(MinuteData *));
    qsort(m, n, sizeof(MinuteData *), by_start);
    int *starts = malloc((n ? n : 1) * 3 * sizeof(int)), *ends = starts + n, *states = ends + n, k = 0;
    for (int i = 0; i < n; i++) {
        int state = m[i]->step > 0 || m[i]->variance > SA_SLEEP_VARIANCE ? WAKE_STATE
                : m[i]->variance <= SA_DEEP_VARIANCE && m[i]->tilt < SA_DEEP_TILT ? DEEP_STATE : SLEEP_STATE;
        /* A poll of samples can end inside a minute: its records make one minute, as awake (the
           lower state) as its most awake record. */
        if (k > 0 && starts[k - 1] == m[i]->timestamp) {
            if (state < states[k - 1]) states[k - 1] = state;
            continue;
        }
        starts[k] = m[i]->timestamp;
        ends[k] = m[i]->timestamp + 60;
        states[k++] = state;
    }
    int found = find_sleeps(starts, ends, states, NULL, k, SA_MIN_SLEEP_MINUTES, PTR(out));
    free(starts);
    free(m);
    return found;
}
