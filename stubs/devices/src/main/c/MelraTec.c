/*
 * Stand-in for the native library MelraTec (Win32 FindWindow, SendMessage, PostMessage and
 * GetWindowText behind melratec.MelraTec).
 *
 * The windows it knows come from the system property melratec.windows, "class=title" entries
 * separated by ';' (none when unset); a window's handle is its place in that list, from 1.
 * Every message sent or posted is logged to stderr (System.err). It answers the Winamp requests
 * from what it was last sent: play, pause and stop status, volume, seek position, and a track
 * length in seconds from the system property melratec.trackLength.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_WINDOWS 16

/* Winamp state per window: status (0 stopped, 1 playing, 3 paused), volume, position in ms. */
static int status[MAX_WINDOWS + 1];
static int volume[MAX_WINDOWS + 1];
static int position[MAX_WINDOWS + 1];

/* Copies the value of a system property into buf, "" when unset. */
static void property(JNIEnv *env, const char *name, char *buf, size_t size)
{
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                             "(Ljava/lang/String;)Ljava/lang/String;");
  jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
  buf[0] = 0;
  if (value != NULL)
  {
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, value, s);
  }
}

/* Finds the window with the given handle in melratec.windows; fills in its class and title. */
static int window(JNIEnv *env, int hWnd, char *cls, char *title, size_t size)
{
  char list[4096];
  char *save, *entry;
  int i = 1;
  property(env, "melratec.windows", list, sizeof list);
  for (entry = strtok_r(list, ";", &save); entry != NULL; entry = strtok_r(NULL, ";", &save), i++)
  {
    char *eq = strchr(entry, '=');
    if (eq != NULL)
    {
      *eq = 0;
    }
    if (i == hWnd && i <= MAX_WINDOWS)
    {
      snprintf(cls, size, "%s", entry);
      snprintf(title, size, "%s", eq != NULL ? eq + 1 : "");
      return 1;
    }
  }
  return 0;
}

static void logMessage(JNIEnv *env, const char *call, int hWnd, int msg, int wParam, int lParam)
{
  char cls[1024], title[1024], line[2400];
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jobject err = (*env)->GetStaticObjectField(env, system,
    (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
  jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println",
                                          "(Ljava/lang/String;)V");
  if (!window(env, hWnd, cls, title, sizeof cls))
  {
    snprintf(cls, sizeof cls, "no window");
  }
  snprintf(line, sizeof line, "MelraTec: %s hWnd=%d (%s) msg=0x%x wParam=%d lParam=%d",
           call, hWnd, cls, msg, wParam, lParam);
  (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

static int trackLength(JNIEnv *env)
{
  char value[64];
  property(env, "melratec.trackLength", value, sizeof value);
  return atoi(value);
}

/* Acts on a message as Winamp would and returns its answer; other windows answer 0. */
static long answer(JNIEnv *env, int w, int msg, int wParam, int lParam)
{
  if (msg == 0x111)
  {
    switch (wParam)
    {
      case 40045: if (status[w] == 0) position[w] = 0; status[w] = 1; break;     /* play */
      case 40046: if (status[w] != 0) status[w] = status[w] == 1 ? 3 : 1; break; /* pause */
      case 40047: status[w] = 0; position[w] = 0; break;                         /* stop */
      case 40044: case 40048: position[w] = 0; break;                            /* previous, next */
      case 40148: position[w] += 5000;                                           /* fast-forward */
        if (position[w] > trackLength(env) * 1000) position[w] = trackLength(env) * 1000;
        break;
      case 40144: position[w] = position[w] > 5000 ? position[w] - 5000 : 0; break; /* rewind */
      case 40058: volume[w] = volume[w] + 8 > 255 ? 255 : volume[w] + 8; break;  /* volume up */
      case 40059: volume[w] = volume[w] < 8 ? 0 : volume[w] - 8; break;          /* volume down */
    }
  }
  else if (msg == 0x400)
  {
    switch (lParam)
    {
      case 104: return status[w];
      case 105: return wParam == 1 ? trackLength(env) : position[w];
      case 106: position[w] = wParam; break;
      case 122:
        if (wParam == -666) return volume[w];
        volume[w] = wParam < 0 ? 0 : wParam > 255 ? 255 : wParam;
        break;
    }
  }
  return 0;
}

JNIEXPORT jint JNICALL Java_melratec_MelraTec_findWindow(JNIEnv *env, jclass c, jstring className)
{
  char cls[1024], title[1024];
  const char *name = (*env)->GetStringUTFChars(env, className, NULL);
  int hWnd;
  for (hWnd = 1; window(env, hWnd, cls, title, sizeof cls); hWnd++)
  {
    if (strcmp(cls, name) == 0)
    {
      break;
    }
  }
  if (!window(env, hWnd, cls, title, sizeof cls))
  {
    hWnd = 0;
  }
  (*env)->ReleaseStringUTFChars(env, className, name);
  return hWnd;
}

JNIEXPORT jlong JNICALL Java_melratec_MelraTec_sendMessage(JNIEnv *env, jclass c, jint hWnd,
                                                          jint msg, jint wParam, jint lParam)
{
  char cls[1024], title[1024];
  logMessage(env, "sendMessage", hWnd, msg, wParam, lParam);
  if (!window(env, hWnd, cls, title, sizeof cls))
  {
    return 0;
  }
  return answer(env, hWnd, msg, wParam, lParam);
}

JNIEXPORT jboolean JNICALL Java_melratec_MelraTec_postMessage(JNIEnv *env, jclass c, jint hWnd,
                                                             jint msg, jint wParam, jint lParam)
{
  char cls[1024], title[1024];
  logMessage(env, "postMessage", hWnd, msg, wParam, lParam);
  if (!window(env, hWnd, cls, title, sizeof cls))
  {
    return JNI_FALSE;
  }
  answer(env, hWnd, msg, wParam, lParam);
  return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_melratec_MelraTec_getWindowText(JNIEnv *env, jclass c, jint hWnd)
{
  char cls[1024], title[1024];
  if (!window(env, hWnd, cls, title, sizeof cls))
  {
    title[0] = 0;
  }
  return (*env)->NewStringUTF(env, title);
}
