/*
 * Stand-in for the signature pad and its Windows library SensldSign.dll: a plain stand-in, not
 * the vendor's library. Built with gcc into libSensldSign.dll.so, the name under which JNA looks
 * for "SensldSign.dll" on Linux. It exports the six functions that SenslandSign declares.
 *
 * The pad is a text file named by SIGNPAD_EVENTS, one pen sample a line: "x y pressure" in raw
 * pad coordinates (0..22405, 0..16424), pressure 0 meaning the pen is lifted. The pad counts as
 * connected while that file is readable. GetDeviceInfo answers SIGNPAD_VENDOR, SIGNPAD_PRODUCT,
 * SIGNPAD_DRIVER and SIGNPAD_SERIAL.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { int x, y, pressure; } TouchEvent;
typedef struct { int button, status; } ButtonEvent;
typedef void (*OnTouchListener)(TouchEvent *touchEvent, const char *userData);
typedef void (*OnButtonListener)(ButtonEvent *buttonEvent, const char *userData);
typedef struct {
    OnTouchListener touch_listener;
    OnButtonListener button_listener;
    const char *userData;
} ListenerGroup;
typedef struct { int left, top, right, bottom; } Rect;
typedef struct {
    char VendorName[40];
    char ProductName[20];
    char DriverVersion[10];
    Rect MonitorBounds;
    int PressureLevel;
    int DeviceType;
    char DeviceSerial[256];
} DeviceInfo;

/* What RegisterEvents copied, read by one reader thread. */
typedef struct {
    ListenerGroup group;
    int generation;
} Registration;

/* Raised by every (un)registration: a reader whose generation is past stops calling back. */
static int generation = 0;
static int penMouse = 0;

static int connected(void) {
    const char *path = getenv("SIGNPAD_EVENTS");
    return path != NULL && access(path, R_OK) == 0;
}

static int current(const Registration *r) {
    return __atomic_load_n(&generation, __ATOMIC_SEQ_CST) == r->generation;
}

/* Reads the pen file from its top, then the lines added to it, until unregistered. */
static void *readPen(void *arg) {
    Registration *r = arg;
    FILE *file = fopen(getenv("SIGNPAD_EVENTS"), "r");
    char line[128];
    while (file != NULL && current(r)) {
        TouchEvent event;
        if (fgets(line, sizeof line, file) == NULL) {
            clearerr(file);
            usleep(20000);
            continue;
        }
        if (sscanf(line, "%d %d %d", &event.x, &event.y, &event.pressure) != 3) {
            continue;
        }
        if (current(r) && r->group.touch_listener != NULL) {
            r->group.touch_listener(&event, r->group.userData);
        }
        usleep(5000);
    }
    if (file != NULL) {
        fclose(file);
    }
    free((char *) r->group.userData);
    free(r);
    return NULL;
}

int GetDeviceStatus(void) {
    return connected();
}

int GetDeviceInfo(DeviceInfo *deviceInfo) {
    const char *names[] = {"SIGNPAD_VENDOR", "SIGNPAD_PRODUCT", "SIGNPAD_DRIVER", "SIGNPAD_SERIAL"};
    char *fields[] = {deviceInfo->VendorName, deviceInfo->ProductName, deviceInfo->DriverVersion,
                      deviceInfo->DeviceSerial};
    size_t sizes[] = {sizeof deviceInfo->VendorName, sizeof deviceInfo->ProductName,
                      sizeof deviceInfo->DriverVersion, sizeof deviceInfo->DeviceSerial};
    if (!connected()) {
        return 1;
    }
    memset(deviceInfo, 0, sizeof *deviceInfo);
    for (int i = 0; i < 4; i++) {
        const char *value = getenv(names[i]);
        strncpy(fields[i], value != NULL ? value : "", sizes[i] - 1);
    }
    deviceInfo->MonitorBounds.right = 800;
    deviceInfo->MonitorBounds.bottom = 480;
    return 0;
}

int RegisterEvents(ListenerGroup *listenerGroup) {
    pthread_t thread;
    Registration *r;
    if (!connected() || listenerGroup == NULL) {
        return 1;
    }
    r = malloc(sizeof *r);
    r->group = *listenerGroup;
    r->group.userData = strdup(listenerGroup->userData != NULL ? listenerGroup->userData : "");
    r->generation = __atomic_add_fetch(&generation, 1, __ATOMIC_SEQ_CST);
    if (pthread_create(&thread, NULL, readPen, r) != 0) {
        free((char *) r->group.userData);
        free(r);
        return 2;
    }
    pthread_detach(thread);
    return 0;
}

int UnregisterEvents(ListenerGroup *listenerGroup) {
    (void) listenerGroup;
    __atomic_add_fetch(&generation, 1, __ATOMIC_SEQ_CST);
    return 0;
}

int ClearDevMonitor(ListenerGroup *listenerGroup) {
    return UnregisterEvents(listenerGroup);
}

int SetPenMouse(int i) {
    penMouse = i;
    return 0;
}
