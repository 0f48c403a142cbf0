/*
 * Plays keypress feedback for the keyboard: vibration, system key click effects and custom sounds
 * held in two SoundPools, one on the ring stream and one on the music stream. Loading a sound
 * before any pool exists queues a SoundTask and starts pool creation on a new thread; that thread
 * then posts a message to the handler, which replays the queued tasks now that currentPool is set.
 * Loads run on one single-thread executor and record name-to-id mappings, while onLoadComplete
 * records which ids finished loading; playback runs on another single-thread executor and needs
 * both records. unloadAll and release clear this state and raise the released flag so queued
 * playback skips.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;

import app.context.FeatureGate;
import app.suggestion.InputViewRegistry;
import app.settings.KeyboardSettings;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SoundManager implements SoundPool.OnLoadCompleteListener {
  public static volatile SoundManager instance;

  private final Object lock = new Object();
  /**
   * Sound name to the SoundPool id returned by the load call of the pool selected when that load
   * ran; filled only by the load methods.
   */
  public Map<String, Integer> soundIdsByName = new ConcurrentHashMap<>();
  /**
   * Ids whose load onLoadComplete reported as successful; the value is always the status 0, so
   * only the keys matter.
   */
  public Map<Integer, Integer> soundIdsById = new ConcurrentHashMap<>();

  private KeyboardSettings settings;
  private SoundPool normalPool;
  private SoundPool alternatePool;
  /**
   * Chooses which pool's id a load records and which pool currentPool points to.
   */
  private boolean useAlternatePool = false;
  /**
   * Null until the pool-creation thread sets it and again after release; the load methods take
   * null as the signal to create pools and queue the request.
   */
  private SoundPool currentPool;
  private ExecutorService playExecutor = Executors.newSingleThreadExecutor();
  private ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
  private boolean soundEnabled;
  private int volume;
  /**
   * Id of the most recent successful load; unloadAll compares it with 200 to choose between
   * unloading sounds and releasing the pools.
   */
  private int lastLoadedSoundId = 0;
  /**
   * Raised only for the duration of unloadAll or release, so playback tasks already queued return
   * without playing.
   */
  private volatile boolean released = false;
  /**
   * True from the start of pool creation until the handler receives the completion message, or
   * until release; blocks a second initSoundPools meanwhile.
   */
  private volatile boolean loading = false;
  private HeadsetPlugReceiver headsetReceiver;

  private SoundManager() {
    readPreferences();
  }

  /**
   * Double-checked locking over the volatile instance, so concurrent first calls build a single
   * manager.
   */
  public static SoundManager getInstance() {
    if (instance == null) {
      synchronized (SoundManager.class) {
        if (instance == null)
          instance = new SoundManager();
      }
    }
    return instance;
  }

  private void initSoundPools() {
    if (loading)
      return;
    // Releases any earlier pools and recorded ids first; release also resets loading, which is why
    // the flag is set only afterwards.
    release();
    loading = true;
    Thread thread = new Thread(new Runnable() {
      public final void run() {
        // Lollipop and later build pools from AudioAttributes carrying the legacy stream type;
        // older versions use the stream-type constructor with the same streams, 10 streams per
        // pool either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          try {
            {
              AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_RING).build();
              normalPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
            }
            {
              AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
              alternatePool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        } else {
          normalPool = new SoundPool(10, AudioManager.STREAM_RING, 0);
          alternatePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        // Playback starts on the ring-stream pool, and only that pool gets the load listener, so
        // soundIdsById is filled by its loads.
        currentPool = normalPool;
        currentPool.setOnLoadCompleteListener(SoundManager.this);
        // Posts the completion message so the handler, on its own thread, clears loading and
        // replays pendingTasks.
        handler.sendEmptyMessage(4626);
      }
    });
    thread.start();
  }

  @Override
  public final void onLoadComplete(SoundPool pool, int soundId, int status) {
    // Status 0 is success in SoundPool; a failed load leaves no entry, so its name never passes
    // playLoadedSound's check.
    if (status != 0)
      return;
    lastLoadedSoundId = soundId;
    soundIdsById.put(soundId, status);
  }

  public final void readPreferences() {
    // Volume defaults to 10 and is divided by 100 at play time; sound stays off unless the
    // preference is set.
    volume = getVolumePreference(FeatureGate.appContext);
    soundEnabled = AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext, "key_keyboard_music_enable_switch", false);
  }

  public static int getVolumePreference(Context context) {
    return AlredorMultiProcessPreference.getIntPreference(context, "key_keyboard_music_volume", 10);
  }

  /**
   * Vibrates or taps first, then picks a sound from the first key of the current keyboard: its own
   * sound name if set, else the system key click for its code unless the theme type is 5.
   */
  public final void playKeyFeedback(View view) {
    hapticFeedback(view);
    Keyboard keyboard = InputViewRegistry.getInstance().getKeyboard();
    if (keyboard == null)
      return;
    List<Key2> keys = keyboard.keys;
    if (keys == null || keys.size() <= 0)
      return;
    Key2 key = keys.get(0);
    if (key == null)
      return;
    String soundName = key.soundName;
    if (!TextUtils.isEmpty(soundName)) {
      getInstance().playSound(soundName);
      return;
    }
    if (ThemeManager2.getInstance().getThemeType() != 5) {
      playKeySound(key.getCode());
    }
  }

  /**
   * False when the service is missing, reports no vibrator, or the lookup throws.
   */
  public static boolean hasVibrator() {
    try {
      Vibrator vr = (Vibrator) FeatureGate.appContext.getSystemService(Context.VIBRATOR_SERVICE);
      if (vr != null && vr.hasVibrator()) {
        return true;
      }
    } catch (Exception e) {
      DebugLog.e(TAG, e.getMessage());
    }
    return false;
  }

  /**
   * Non-positive durations are ignored; the vibration call runs on the worker pool rather than on
   * the caller's thread.
   */
  public static void vibrate(final long duration) {
    if (duration <= 0)
      return;
    WorkerThreadPool.getInstance().execute(new Runnable() {
      public final void run() {
        try {
          Vibrator vr = (Vibrator) FeatureGate.appContext.getSystemService(Context.VIBRATOR_SERVICE);
          if (vr != null) {
            vr.vibrate(duration);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  public static void vibrateShort() {
    vibrate(30L);
  }

  public final void vibrateForKey() {
    if (settings == null || settings.keypressVibrationDuration <= 0)
      return;
    vibrate(settings.keypressVibrationDuration);
  }

  /**
   * Needs the audio service and the sound preference on; the effect volume is the preference over
   * 100, so the default 10 plays at 0.1f.
   */
  public final void playKeySound(int primaryCode) {
    AudioManager am = (AudioManager) FeatureGate.appContext.getSystemService(Context.AUDIO_SERVICE);
    if (am == null)
      return;
    if (!soundEnabled)
      return;
    int sound = AudioManager.FX_KEYPRESS_STANDARD;
    // -5: delete, 10: enter, 32: space
    switch (primaryCode) {
      case -5:
        sound = AudioManager.FX_KEYPRESS_DELETE;
        break;
      case 10:
        sound = AudioManager.FX_KEYPRESS_RETURN;
        break;
      case 32:
        sound = AudioManager.FX_KEYPRESS_SPACEBAR;
        break;
    }
    am.playSoundEffect(sound, volume / 100f);
  }

  public final void playSound(String name) {
    playLoadedSound(name, soundEnabled, -1);
  }

  /**
   * Checks up front that the name maps to an id and that the id finished loading, then rechecks on
   * the play thread because unloadAll or release may clear the maps in between.
   */
  public final void playLoadedSound(final String name, boolean enabled, final int volume) {
    if (name == null || soundIdsByName == null || soundIdsById == null)
      return;
    if (!enabled)
      return;
    Integer soundId = soundIdsByName.get(name);
    if (soundId == null)
      return;
    if (!soundIdsByName.containsKey(name) || !soundIdsById.containsKey(soundId))
      return;
    playExecutor.execute(new Runnable() {
      public final void run() {
        if (released || !soundIdsByName.containsKey(name) || !soundIdsById.containsKey(soundIdsByName.get(name)))
          return;
        int soundId = soundIdsByName.get(name);
        if (soundId == -1 || currentPool == null)
          return;
        // A negative volume argument, as passed by playSound, means the stored preference; e.g. -1
        // with a preference of 30 plays at 0.3f on both channels.
        int vol = volume < 0 ? SoundManager.this.volume : volume;
        float fvol = vol / 100f;
        currentPool.play(soundId, fvol, fvol, 1, 0, 1.0f);
      }
    });
  }

  /**
   * Nothing happens without settings or with vibration off. A duration of 0 or more goes to
   * vibrate, which drops 0, so 0 gives no feedback at all; only a negative duration falls back to
   * the view's keyboard-tap haptic, which ignores the system haptic setting.
   */
  public final void hapticFeedback(View view) {
    if (settings == null || !settings.vibrateOn)
      return;
    if (settings.keypressVibrationDuration >= 0) {
      vibrate(settings.keypressVibrationDuration);
      return;
    }
    if (view != null) {
      view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }
  }

  public final void setUseAlternatePool(boolean useAlternatePool) {
    this.useAlternatePool = useAlternatePool;
    // Ids recorded earlier stay those of the pool chosen when they loaded. If no pools exist yet,
    // currentPool becomes null and the next load starts pool creation.
    currentPool = this.useAlternatePool ? alternatePool : normalPool;
  }

  public final void setSettings(KeyboardSettings settings) {
    this.settings = settings;
    readPreferences();
  }

  /**
   * With no pool yet, pool creation starts and the request waits in pendingTasks; otherwise the
   * raw resource id is resolved by name and loaded on loadExecutor unless the name is already
   * mapped.
   */
  public final void loadRawSound(final Context context, final String name) {
    if (currentPool == null) {
      initSoundPools();
      pendingTasks.add(new SoundTask(context, name));
      return;
    }
    final int resourceId = ResourceUtils.getResourceId(context, "raw", name);
    if (!soundIdsByName.containsKey(name)) {
      loadExecutor.execute(new Runnable() {
        public final void run() {
          try {
            // Rechecked on the load thread: two calls for the same name can both be queued before
            // either runs, and the second then stops here.
            if (soundIdsByName.containsKey(name)) {
              return;
            }
            // The sound is loaded into both pools, but only the id from the pool selected at this
            // moment is recorded; an id of 0 counts as no load and records nothing.
            int normalId = 0, alternateId = 0;
            if (normalPool != null) {
              normalId = normalPool.load(context, resourceId, 0);
            }
            if (alternatePool != null) {
              alternateId = alternatePool.load(context, resourceId, 0);
            }
            int id = useAlternatePool ? alternateId : normalId;
            if (id == 0) {
              return;
            }

            soundIdsByName.put(name, id);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * Same flow as loadRawSound for a file path built as soundsPath + name + ".ogg", so soundsPath
   * must end with its separator; e.g. "/x/" and "tap" give "/x/tap.ogg".
   */
  public final void loadOggSound(final String soundsPath, final String name) {
    if (currentPool == null) {
      initSoundPools();
      pendingTasks.add(new SoundTask(2, soundsPath, name));
      return;
    }
    final String fullName = soundsPath + name + ".ogg";
    if (!soundIdsByName.containsKey(name)) {
      loadExecutor.execute(new Runnable() {
        public final void run() {
          try {
            if (soundIdsByName.containsKey(name)) {
              return;
            }
            int normalId = 0, alternateId = 0;
            if (normalPool != null) {
              normalId = normalPool.load(fullName, 0);
            }
            if (alternatePool != null) {
              alternateId = alternatePool.load(fullName, 0);
            }
            int id = useAlternatePool ? alternateId : normalId;
            if (id == 0) {
              return;
            }

            soundIdsByName.put(name, id);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * Same flow again, but the .ogg file is opened from the app's assets, one descriptor per pool; a
   * missing asset throws and is only logged.
   */
  public final void loadAssetSound(final String soundsPath, final String name) {
    if (currentPool == null) {
      initSoundPools();
      pendingTasks.add(new SoundTask(3, soundsPath, name));
      return;
    }
    final String fullName = soundsPath + name + ".ogg";
    if (!soundIdsByName.containsKey(name)) {
      loadExecutor.execute(new Runnable() {
        public final void run() {
          try {
            if (soundIdsByName.containsKey(name)) {
              return;
            }
            int normalId = 0, alternateId = 0;
            if (normalPool != null) {
              normalId = normalPool.load(FeatureGate.appContext.getAssets().openFd(fullName), 0);
            }
            if (alternatePool != null) {
              alternateId = alternatePool.load(FeatureGate.appContext.getAssets().openFd(fullName), 0);
            }
            int id = useAlternatePool ? alternateId : normalId;
            if (id == 0) {
              return;
            }

            soundIdsByName.put(name, id);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * While unloading, released stays true so queued playback skips.
   */
  public final void unloadAll() {
    released = true;
    // Below 200 the pools are kept and only recorded sounds are unloaded; otherwise the whole
    // pools are released and rebuilt on the next load.
    if (lastLoadedSoundId < 200) {
      // unload the loaded sounds instead of releasing the pools
      Collection<Integer> ids = soundIdsByName.values();
      if (currentPool != null) {
        for (Integer id : ids) {
          // Only ids confirmed by onLoadComplete are unloaded, and the same id is passed to both
          // pools.
          if (soundIdsById.containsKey(id)) {
            if (normalPool != null) {
              normalPool.unload(id);
            }
            if (alternatePool != null) {
              alternatePool.unload(id);
            }
          }
        }
      }
      soundIdsById.clear();
      soundIdsByName.clear();
      // Queued load requests and any pending completion message are dropped along with the maps.
      pendingTasks.clear();
      handler.removeMessages(4626);
    } else {
      release();
    }
    released = false;
  }

  public final void release() {
    released = true;
    // Nulling currentPool makes later loads recreate the pools, and resetting loading lets
    // initSoundPools run again.
    currentPool = null;
    loading = false;
    lastLoadedSoundId = 0;
    if (normalPool != null) {
      // Listeners are detached before release so no load callback writes into the maps being
      // cleared.
      normalPool.setOnLoadCompleteListener(null);
      normalPool.release();
      normalPool = null;
    }
    if (alternatePool != null) {
      alternatePool.setOnLoadCompleteListener(null);
      alternatePool.release();
      alternatePool = null;
    }
    soundIdsById.clear();
    soundIdsByName.clear();
    pendingTasks.clear();
    handler.removeMessages(4626);
    released = false;
  }

  /**
   * At most one receiver is registered; a second call while one is held does nothing, and a
   * registration error is only logged.
   */
  public final void registerHeadsetReceiver(Context context) {
    if (context == null || headsetReceiver != null)
      return;
    try {
      headsetReceiver = new HeadsetPlugReceiver();
      IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
      context.registerReceiver(headsetReceiver, filter);
    } catch (Throwable e) {
      DebugLog.e(TAG, "registerHeadSetReceiver " + e.getMessage());
    }
  }

  public final void unregisterHeadsetReceiver(Context context) {
    if (context == null || headsetReceiver == null)
      return;
    try {
      context.unregisterReceiver(headsetReceiver);
    } catch (Throwable e) {
      DebugLog.e(TAG, "unregisterHeadSetReceiver " + e.getMessage());
    }
    // Cleared even when unregistering throws, so a later register call can start over.
    headsetReceiver = null;
  }

  /**
   * A queued load request replayed by the handler; raw tasks carry a context, ogg and asset tasks
   * a folder.
   */
  final static class SoundTask {
    int type = 1; // 1 raw, 2 ogg, 3 asset
    Context context;
    String folder;
    String name;

    SoundTask(Context context, String name) {
      this.context = context;
      this.name = name;
    }

    SoundTask(int type, String folder, String name) {
      this.type = type;
      this.folder = folder;
      this.name = name;
    }
  }

  /**
   * Filled by the load methods while no pool exists and drained in order by the handler.
   */
  public LinkedList<SoundTask> pendingTasks = new LinkedList<SoundTask>();

  private static final String TAG = "com.android.inputmethod.latin.a";


  /**
   * Holds the manager weakly, so a queued message does not keep it alive; if it is gone the
   * message is ignored.
   */
  static final class SoundHandler extends Handler {
    WeakReference<SoundManager> ref;

    SoundHandler(SoundManager owner) {
      ref = new WeakReference<SoundManager>(owner);
    }

    @Override
    public final void handleMessage(Message message) {
      super.handleMessage(message);
      SoundManager owner = ref.get();
      if (owner == null)
        return;
      if (message.what == 4626) {
        owner.loading = false;
        // Each task re-enters its load method, which now finds currentPool set and queues the real
        // load; a task of any other type is polled and dropped.
        while (owner.pendingTasks != null && owner.pendingTasks.peek() != null) {
          if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "handleLoadSoundTasks");
          }
          SoundTask task = owner.pendingTasks.poll();
          if (task.type == 1) {
            owner.loadRawSound(task.context, task.name);
          } else if (task.type == 2) {
            owner.loadOggSound(task.folder, task.name);
          } else if (task.type == 3) {
            owner.loadAssetSound(task.folder, task.name);
          }
        }
      }
    }
  }

  /**
   * Created with the manager and bound to the looper of the thread that constructs it.
   */
  final SoundHandler handler = new SoundHandler(this);
}
