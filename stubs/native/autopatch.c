/* Stand-in for the game's libautopatch.so, the native resource-update library behind GResUpdateInterface.
 * The patch server is a local folder (serverUrl: a plain path or a file: URL) holding a file named "version"
 * (the version text); every other regular file in it is a patch file, fetched by copying it into the target folder.
 * Versions compare number by number ("1.10" > "1.9"). CheckForUpdates return codes (also the check message's code):
 * 1 = update needed, 0 = up to date, -1 = server folder or its version file missing (ON_ERROR errNo -1 too).
 * StartUpdate copies on a thread; a copy failure queues ON_ERROR errNo -2. siteFile of the merge is not read. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <unistd.h>
#include <sys/stat.h>

enum { ON_STAGE_CHANGE = 0, ON_PROGRESS_CHANGE = 1, ON_ERROR = 2, ON_START = 3, ON_END = 4,
       ON_RECEIVED_SERVER_VERSION = 6, ON_PATCH_DIR_FILE_ADDED = 12, ON_PATCH_DIR_FILE_MODIFIED = 13,
       ON_CHECK_FOR_UPDATES_COMPLETED = 14 };
enum { META_UPDATE = 1, FILE_UPDATE = 2, UPDATE_FINISH = 3 };

/* a: stage, errNo or check result; x, y: progress and total, or file count and size; text: error, version or path */
typedef struct Msg { int type, a; long long x, y; char *text; struct Msg *next; } Msg;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;   /* guards the queue and localVersion */
static Msg *head, *tail, *popped, *sel;
static int needQueue = 1;
static char *rootDir, *updateConfig, *firstPackList, *submitConfig, *localVersion;
static char *serverDir, *serverVersion, *targetDir, **names;   /* last checked server and its files to fetch */
static int nNames;
static long long totalSize;
static pthread_t worker;
static int hasWorker;
static volatile int stopFlag;

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_ralbelio_gupdate_GResUpdateInterface_##name

static char *dupj(JNIEnv *e, jstring s)
{
    if (!s) return NULL;
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    char *r = strdup(c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return r;
}

static void keep(char **dst, char *s) { free(*dst); *dst = s; }

static void push(int type, int a, long long x, long long y, const char *text)
{
    if (!needQueue) return;
    Msg *m = calloc(1, sizeof *m);
    m->type = type; m->a = a; m->x = x; m->y = y; m->text = text ? strdup(text) : NULL;
    pthread_mutex_lock(&mu);
    if (tail) tail->next = m; else head = m;
    tail = m;
    pthread_mutex_unlock(&mu);
}

static void freeMsgs(Msg *m)
{
    while (m) { Msg *n = m->next; free(m->text); free(m); m = n; }
}

static void freeNames(void)
{
    for (int i = 0; i < nNames; i++) free(names[i]);
    free(names); names = NULL; nNames = 0; totalSize = 0;
}

static void joinWorker(void)
{
    if (hasWorker) { pthread_join(worker, NULL); hasWorker = 0; }
}

/* Lines of a text file without their line ends, empty lines skipped; none when the file is missing. */
static char **readLines(const char *path, int *n)
{
    char **v = NULL, line[4096];
    FILE *f = path ? fopen(path, "r") : NULL;
    *n = 0;
    while (f && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (!*line) continue;
        v = realloc(v, (*n + 1) * sizeof *v);
        v[(*n)++] = strdup(line);
    }
    if (f) fclose(f);
    return v;
}

static int cmpVersion(const char *a, const char *b)
{
    if (!b) b = "";
    while (*a || *b) {
        char *ea, *eb;
        long x = strtol(a, &ea, 10), y = strtol(b, &eb, 10);
        if (x != y) return x < y ? -1 : 1;
        a = *ea ? ea + 1 : ea;
        b = *eb ? eb + 1 : eb;
    }
    return 0;
}

static int copyFile(const char *src, const char *dst, long long *done)
{
    char buf[65536];
    size_t k;
    FILE *in = fopen(src, "rb"), *out = in ? fopen(dst, "wb") : NULL;
    int ok = in && out;
    while (ok && (k = fread(buf, 1, sizeof buf, in)) > 0) {
        ok = fwrite(buf, 1, k, out) == k;
        *done += k;
    }
    if (in) fclose(in);
    if (out && fclose(out)) ok = 0;
    return ok ? 0 : -1;
}

/* The update thread: fetches names[] from serverDir into targetDir; StopUpdate ends it before its next file. */
static void *runUpdate(void *arg)
{
    char src[4096], dst[4096];
    long long done = 0;
    int i = 0;
    push(ON_START, 0, 0, 0, NULL);
    push(ON_STAGE_CHANGE, META_UPDATE, 0, 0, NULL);
    mkdir(targetDir, 0777);
    push(ON_STAGE_CHANGE, FILE_UPDATE, 0, 0, NULL);
    while (i < nNames) {
        snprintf(src, sizeof src, "%s/%s", serverDir, names[i]);
        snprintf(dst, sizeof dst, "%s/%s", targetDir, names[i]);
        int existed = access(dst, F_OK) == 0;
        if (copyFile(src, dst, &done)) { push(ON_ERROR, -2, 0, 0, dst); break; }
        push(existed ? ON_PATCH_DIR_FILE_MODIFIED : ON_PATCH_DIR_FILE_ADDED, 0, 0, 0, dst);
        push(ON_PROGRESS_CHANGE, 0, done, totalSize, NULL);
        i++;
        if (stopFlag) break;
    }
    if (i == nNames) {
        push(ON_STAGE_CHANGE, UPDATE_FINISH, 0, 0, NULL);
        pthread_mutex_lock(&mu);
        if (serverVersion) keep(&localVersion, strdup(serverVersion));
        pthread_mutex_unlock(&mu);
    }
    push(ON_END, 0, 0, 0, NULL);
    return arg;
}

static void startWorker(char *target)
{
    joinWorker();
    keep(&targetDir, target);
    stopFlag = 0;
    hasWorker = pthread_create(&worker, NULL, runUpdate, NULL) == 0;
}

JNI(void, CleanUp)(JNIEnv *e, jclass c)
{
    stopFlag = 1;
    joinWorker();
    pthread_mutex_lock(&mu);
    freeMsgs(head); head = tail = NULL;
    keep(&localVersion, NULL);
    pthread_mutex_unlock(&mu);
    freeMsgs(popped); popped = sel = NULL;
    freeNames();
    keep(&rootDir, NULL); keep(&updateConfig, NULL); keep(&firstPackList, NULL); keep(&submitConfig, NULL);
    keep(&serverDir, NULL); keep(&serverVersion, NULL); keep(&targetDir, NULL);
}

JNI(void, Init)(JNIEnv *e, jclass c)
{
    Java_com_ralbelio_gupdate_GResUpdateInterface_CleanUp(e, c);
    needQueue = 1;
}

JNI(void, SetPatchFileRootDir)(JNIEnv *e, jclass c, jstring s) { keep(&rootDir, dupj(e, s)); }
JNI(void, InitUpdateConfig)(JNIEnv *e, jclass c, jstring s) { keep(&updateConfig, dupj(e, s)); }
JNI(void, InitFirstPackFileList)(JNIEnv *e, jclass c, jstring s) { keep(&firstPackList, dupj(e, s)); }
JNI(jint, InitUpdateSubmitDataConfig)(JNIEnv *e, jclass c, jstring s) { keep(&submitConfig, dupj(e, s)); return 0; }
JNI(void, SetIsNeedUpdateMsgQueue)(JNIEnv *e, jclass c, jint b) { needQueue = b; }

JNI(void, InitLocalVersion)(JNIEnv *e, jclass c, jstring s)
{
    char *v = dupj(e, s);
    pthread_mutex_lock(&mu);
    keep(&localVersion, v);
    pthread_mutex_unlock(&mu);
}

JNI(jstring, GetLocalVersion)(JNIEnv *e, jclass c)
{
    pthread_mutex_lock(&mu);
    jstring r = localVersion ? (*e)->NewStringUTF(e, localVersion) : NULL;
    pthread_mutex_unlock(&mu);
    return r;
}

JNI(jint, CheckForUpdates)(JNIEnv *e, jclass c, jstring url)
{
    char *u = dupj(e, url), path[4096], ver[256] = "";
    const char *dir = !u ? "" : !strncmp(u, "file://", 7) ? u + 7 : !strncmp(u, "file:", 5) ? u + 5 : u;
    joinWorker();
    freeNames();
    keep(&serverDir, strdup(dir));
    keep(&serverVersion, NULL);
    free(u);
    snprintf(path, sizeof path, "%s/version", serverDir);
    FILE *f = fopen(path, "r");
    if (!f) {
        char err[4200];
        snprintf(err, sizeof err, "patch server folder or version file missing: %s", path);
        push(ON_ERROR, -1, 0, 0, err);
        push(ON_CHECK_FOR_UPDATES_COMPLETED, -1, 0, 0, NULL);
        return -1;
    }
    if (!fgets(ver, sizeof ver, f)) ver[0] = 0;
    fclose(f);
    ver[strcspn(ver, "\r\n")] = 0;
    push(ON_RECEIVED_SERVER_VERSION, 0, 0, 0, ver);
    pthread_mutex_lock(&mu);
    int ret = cmpVersion(ver, localVersion) > 0;
    pthread_mutex_unlock(&mu);
    struct dirent **list;
    int n = ret ? scandir(serverDir, &list, NULL, alphasort) : 0;
    for (int i = 0; i < n; i++) {
        struct stat st;
        snprintf(path, sizeof path, "%s/%s", serverDir, list[i]->d_name);
        if (strcmp(list[i]->d_name, "version") && !stat(path, &st) && S_ISREG(st.st_mode)) {
            names = realloc(names, (nNames + 1) * sizeof *names);
            names[nNames++] = strdup(list[i]->d_name);
            totalSize += st.st_size;
        }
        free(list[i]);
    }
    if (n > 0) free(list);
    if (ret) keep(&serverVersion, strdup(ver));
    push(ON_CHECK_FOR_UPDATES_COMPLETED, ret, nNames, totalSize, NULL);
    return ret;
}

JNI(void, StartUpdate)(JNIEnv *e, jclass c, jstring target) { startWorker(dupj(e, target)); }

JNI(void, StopUpdate)(JNIEnv *e, jclass c) { stopFlag = 1; }

/* Fetches the files listed (one name a line) in userDeliverFileList from userDeliverDir into targetDir. */
JNI(jint, StartUpdateUserDeliverFileList)(JNIEnv *e, jclass c, jstring dir, jstring target, jstring list)
{
    char *d = dupj(e, dir), *l = dupj(e, list);
    struct stat st;
    char path[4096];
    joinWorker();
    freeNames();
    keep(&serverDir, d);
    keep(&serverVersion, NULL);
    names = readLines(l, &nNames);
    free(l);
    for (int i = 0; i < nNames; i++) {
        snprintf(path, sizeof path, "%s/%s", serverDir, names[i]);
        if (!stat(path, &st)) totalSize += st.st_size;
    }
    startWorker(dupj(e, target));
    return 0;
}

/* Appends to patchFile the lines of askListFile that it does not hold yet. */
JNI(void, MergeLittlePackCopyFilesListToPatch)(JNIEnv *e, jclass c, jstring ask, jstring patch, jstring site)
{
    char *a = dupj(e, ask), *p = dupj(e, patch);
    int na, np;
    char **al = readLines(a, &na), **pl = readLines(p, &np);
    FILE *f = p ? fopen(p, "a+") : NULL;
    int lastNewline = !f || fseek(f, -1, SEEK_END) || fgetc(f) == '\n';
    if (f) fseek(f, 0, SEEK_END);
    if (!lastNewline) fputc('\n', f);
    for (int i = 0; f && i < na; i++) {
        int held = 0;
        for (int j = 0; j < np && !held; j++) held = !strcmp(al[i], pl[j]);
        if (!held) {
            fprintf(f, "%s\n", al[i]);
            pl = realloc(pl, (np + 1) * sizeof *pl);
            pl[np++] = strdup(al[i]);
        }
    }
    if (f) fclose(f);
    for (int i = 0; i < na; i++) free(al[i]);
    for (int i = 0; i < np; i++) free(pl[i]);
    free(al); free(pl); free(a); free(p);
}

JNI(jint, PopAllUpdateMsgsInQueue)(JNIEnv *e, jclass c)
{
    int n = 0;
    freeMsgs(popped);
    sel = NULL;
    pthread_mutex_lock(&mu);
    popped = head;
    head = tail = NULL;
    pthread_mutex_unlock(&mu);
    for (Msg *m = popped; m; m = m->next) n++;
    return n;
}

JNI(void, GetOnePopedUpdateMsg)(JNIEnv *e, jclass c) { sel = sel ? sel->next : popped; }

#define FIELD(f, d) (sel ? sel->f : (d))
static jstring text(JNIEnv *e) { return sel && sel->text ? (*e)->NewStringUTF(e, sel->text) : NULL; }

JNI(jint, GetUpdateMsgType)(JNIEnv *e, jclass c) { return FIELD(type, -1); }
JNI(jint, GetUpdateStage)(JNIEnv *e, jclass c) { return FIELD(a, 0); }
JNI(jint, GetUpdateErrNo)(JNIEnv *e, jclass c) { return FIELD(a, 0); }
JNI(jint, GetCheckForUpdatesRet)(JNIEnv *e, jclass c) { return FIELD(a, 0); }
JNI(jint, GetCheckForUpdatesUpdateFilesCout)(JNIEnv *e, jclass c) { return (jint) FIELD(x, 0); }
JNI(jlong, GetCheckForUpdatesUpdateFilesSize)(JNIEnv *e, jclass c) { return FIELD(y, 0); }
JNI(jlong, GetUpdateCurProgress)(JNIEnv *e, jclass c) { return FIELD(x, 0); }
JNI(jlong, GetUpdateTotal)(JNIEnv *e, jclass c) { return FIELD(y, 0); }
JNI(jstring, GetUpdateErrContents)(JNIEnv *e, jclass c) { return text(e); }
JNI(jstring, GetUpdateServerVersion)(JNIEnv *e, jclass c) { return text(e); }
JNI(jstring, GetPatchDirFileDeletedPath)(JNIEnv *e, jclass c) { return text(e); }
JNI(jstring, GetPatchDirFileAddedPath)(JNIEnv *e, jclass c) { return text(e); }
JNI(jstring, GetPatchDirFileModifiedPath)(JNIEnv *e, jclass c) { return text(e); }
