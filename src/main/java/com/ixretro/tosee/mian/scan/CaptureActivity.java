/*
 * Runs a QR-code scanning screen with two sources: the live camera preview and an image picked
 * from the gallery. For the camera, onResume creates a ScanCameraManager and, once a surface
 * exists, initCamera opens it and builds a CaptureHandler limited to QR codes; the public
 * showScanResult confirms a result with the user before passing it on. For the gallery,
 * openGallery leads to onActivityResult, which resolves a file path; decodeImage then runs on a
 * single-thread executor and posts the text to ResultHandler on the main thread. Both paths end in
 * handleScanResult, which accepts JSON, a key=value string or a bare dashed code, and then
 * handleDeviceCode, showNicknameDialog and saveDevice store a Device, update push subscriptions
 * and close the screen. The lifecycle methods and the surface callbacks share the hasSurface and
 * captureHandler state.
 */
package com.ixretro.tosee.mian.scan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.ixretro.tosee.R;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.SpUtil;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.scan.zxing.camera.ScanCameraManager;
import com.ixretro.tosee.mian.scan.zxing.utils.AmbientLightManager;
import com.ixretro.tosee.mian.scan.zxing.utils.ImageDecoder;
import com.ixretro.tosee.mian.scan.zxing.utils.InactivityTimer;
import com.ixretro.tosee.mian.scan.zxing.decode.CaptureHandler;
import com.ixretro.tosee.mian.scan.zxing.decode.ResultDecoder;
import com.ixretro.tosee.mian.scan.zxing.view.ViewfinderView;
import com.ixretro.tosee.push.HmsPushManager;
import com.ixretro.tosee.push.PushManager;
import com.ixretro.tosee.push.PushSubscriber;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.ui.customDialog.InputDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 扫描二维码
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, PermissionListener {

  @BindView(R.id.capture_preview_view) SurfaceView mCapturePreviewView;//显示摄像头预览
  @BindView(R.id.capture_viewfinder_view) ViewfinderView viewfinderView;//扫描框
  @BindView(R.id.button_openorcloseClick) ImageView mButtonOpenorcloseClick;//顶部工具栏 - 开关灯按钮
  @BindView(R.id.back) ImageView mBack;//顶部工具栏 - 返回
  @BindView(R.id.scan_with_local_img) TextView mScanWithLocalImg;//二维码图片扫描
  /**
   * Returned by ButterKnife.bind in onCreate and released in onDestroy; the bound view fields are
   * usable only between those two calls.
   */
  private Unbinder unbinder;

  private final String tag = "CaptureActivity";

  /**
   * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide whether to open
   * the camera at once or to register as a holder callback and wait, and onPause uses it to decide
   * whether to remove that callback.
   */
  private boolean hasSurface;
  private InactivityTimer inactivityTimer;  //闲置计时器对象
  private AmbientLightManager ambientLightManager;  //摄像头环境光照传感器对象
  private ScanCameraManager cameraManager;  //摄像头管理对象
  private CaptureHandler captureHandler;  //在ZXING中主要用来接收解码成功与否的消息
  /**
   * Holds a result handed to sendDecodeResult while no CaptureHandler exists, so that it can be
   * sent once a handler is present.
   */
  private Result lastResult;

  /**
   * Shown while a gallery image is being resolved and decoded, and dismissed either when the path
   * is rejected or by ResultHandler.
   */
  private ProgressDialog progressDialog;

  /**
   * 闪光灯是否开启
   */
  private boolean flashOn;

  /**
   * A single worker thread, so gallery decodes run one at a time and off the main thread;
   * shutdownNow in onDestroy interrupts a decode that is still running.
   */
  private ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
  /**
   * Built during construction on the main thread, so messages posted by decodeImage from the
   * worker thread are handled on the main thread.
   */
  private Handler handler = new ResultHandler(this);

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 防止息屏
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_scan);

    AppContext.setLightStatusBar(true, this);

    unbinder = ButterKnife.bind(this);

    // Starts false so that the first onResume waits for surfaceCreated before opening the camera.
    hasSurface = false;

    //闲置计时器
    inactivityTimer = new InactivityTimer(this);

    //环境光线传感器
    ambientLightManager = new AmbientLightManager(this);

    //开关灯
    mButtonOpenorcloseClick.setOnClickListener(view -> {
      // flashOn mirrors the torch state and the icon is swapped to match it; cameraManager is only
      // assigned in onResume.
      if (flashOn) {
        //关闭
        cameraManager.setTorch(false);
        mButtonOpenorcloseClick.setImageResource(R.drawable.mzw_camera_close);
        flashOn = false;
      } else {
        cameraManager.setTorch(true);
        mButtonOpenorcloseClick.setImageResource(R.drawable.mzw_camera_open);
        flashOn = true;
      }
    });

    // 扫码识别本地二维码
    mScanWithLocalImg.setOnClickListener(view -> {
      // Above API 19 the storage permission is requested first, and the gallery opens from onSucceed()
      // once it is granted with code 200. Older versions open the gallery directly.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { //判断是否高于4.4
        //申请权限
        AndPermission.with(this)
                .requestCode(200)
                .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .rationale(this::showPermissionRationale)
                .send();
      } else {
        openGallery();
      }
    });
    //返回键
    mBack.setOnClickListener(view -> {
      // Disabled before finishing so that repeated taps do not reach finish again.
      mBack.setClickable(false);
      finish();
    });

    // Cancelable, so the user can dismiss it while a decode is still running; the result is still
    // handled when it arrives.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setCancelable(true);
  }

  /**
   * Rationale callback for the storage request; it shows AndPermission's own rationale dialog for
   * the pending request.
   */
  private void showPermissionRationale(int requestCode, Rationale rationale) {
    AndPermission.rationaleDialog(this, rationale).show();
  }

  @Override protected void onResume() {
    super.onResume();

    // A new manager on every resume, because onPause closes the driver of the old one; the
    // viewfinder and the light sensor are pointed at this same instance.
    cameraManager = new ScanCameraManager(getApplication());
    viewfinderView.setCameraManager(cameraManager);

    // Cleared so initCamera builds a new CaptureHandler for this manager.
    captureHandler = null;
    SurfaceHolder surfaceHolder = mCapturePreviewView.getHolder();
    // A surface that survived the pause does not fire surfaceCreated again, so the camera is
    // opened here directly.
    if (hasSurface) {
      initCamera(surfaceHolder);
    } else {
      // 重置callback，等待surfaceCreated()来初始化camera
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      surfaceHolder.addCallback(this);
    }
    ambientLightManager.start(cameraManager);
    inactivityTimer.start();
  }

  @Override protected void onPause() {
    super.onPause();
    // The handler is stopped before the driver is closed.
    if (captureHandler != null) {
      captureHandler.quit();
      captureHandler = null;
    }
    inactivityTimer.cancel();
    ambientLightManager.stop();
    //关闭摄像头
    cameraManager.closeDriver();
    // Without a surface this activity is still registered as a holder callback; removing it keeps
    // a later surfaceCreated from opening the camera while paused, and onResume registers it
    // again.
    if (!hasSurface) {
      mCapturePreviewView.getHolder().removeCallback(this);
    }
  }

  @Override protected void onDestroy() {
	// Removes any pending gallery result first, so ResultHandler does not run on views that are
	// about to be unbound.
	handler.removeCallbacksAndMessages(null);
    inactivityTimer.shutdown();
    unbinder.unbind();
    // Interrupts a running decodeImage, whose isInterrupted check then skips posting a result.
    if (decodeExecutor != null && !decodeExecutor.isShutdown()) {
      decodeExecutor.shutdownNow();
    }
    super.onDestroy();
  }

  /**
   * 使手机轻微震动
   */
  private void vibrate() {
    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
  }

  /**
   * Only the first call after hasSurface turns false opens the camera; calls while it is already
   * true are ignored.
   */
  @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
    if (surfaceHolder == null) {
      // Only logged; initCamera then throws IllegalStateException for the null holder.
      Logger.log(tag, "*** WARNING *** surfaceCreated() gave us a null surface!", false, true);
    }
    if (!hasSurface) {
      hasSurface = true;
      initCamera(surfaceHolder);
    }
  }

  @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
  }

  @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    // Only the flag is reset here; the camera itself is closed in onPause.
    hasSurface = false;
  }

  /**
   * 初始化相机
   */
  private void initCamera(SurfaceHolder surfaceHolder) {
    // Reached from onResume when the surface already exists, and from surfaceCreated otherwise.
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // Returns without building a handler, so the existing CaptureHandler stays in use.
    if (cameraManager.isOpen()) {
      Logger.log(tag, "initCamera() while already open -- late SurfaceView callback?", false, true);
      return;
    }
    try {
      //打开camera和预览
      cameraManager.openDriver(surfaceHolder);
      // onResume clears captureHandler, so one handler is built for each successful open. With
      // POSSIBLE_FORMATS holding only QR_CODE, a code in any other format is not reported.
      if (captureHandler == null) {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        //设置解码时的解码参数
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // 设置解码的字符集
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // 设置解码的格式为二维码
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        captureHandler = new CaptureHandler(this, decodeFormats, hints, "utf-8", cameraManager);
      }
      // Flushes a result stored in lastResult while there was no handler; the null argument adds
      // nothing new.
      sendDecodeResult(null, null);
    } catch (IOException e) {
      // A failed open is only printed; no CaptureHandler is built, so captureHandler stays null.
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  public void refreshViewfinder() {
    viewfinderView.clearResultBitmap();
  }

  /**
   * 扫描成功，处理反馈信息
   */
  public void showScanResult(final Result rawResult, Bitmap barcode, float scaleFactor) {
    // Reports activity to the InactivityTimer before the result is handled.
    inactivityTimer.onActivity();

    // The parsed text is captured here, and the dialog hands it to handleScanResult only when the
    // user confirms; onCancel leaves the screen as it is.
    final String qrCode = ResultParser.parseResult(rawResult).toString();

    vibrate();

    new CustomDialog(this)
            .setTitleText(getString(R.string.sweep_success))
            .setSingleButton(true)
            .setMessageText(getString(R.string.device_isNetwork_config))
            .setCallback(new CustomDialog.CustomDialogCallback() {
              @Override public void onConfirm() {
                handleScanResult(qrCode);
              }

              @Override public void onCancel() {

              }
            }).show();
  }

  /**
   * Handles only a successful gallery pick, with the request code 666 used by openGallery;
   * cancelled picks and other codes do nothing.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == 666) {
        progressDialog.show();
        //在这里来处理相册
        String imgPath = null;

        if (data != null) {
          Uri uri = data.getData();
          Logger.log(tag, "uri : " + uri, true);
          if (uri != null) {
            // The order of lookups depends on the version. Above 4.4 the URI's own path is tried
            // first and the media store DATA column is the fallback; on 4.4 and below the order is
            // reversed. A candidate is kept only if the file exists and its path contains .png or
            // .jpg; for example, a URI path that is not a real file falls back to
            // getRealPathFromUri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
              imgPath = uri.getPath();
              if (imgPath != null) {
                if (new File(imgPath).exists()
                        && (imgPath.contains(".png") || imgPath.contains(".jpg"))) {
                } else{
                  imgPath = getRealPathFromUri(this, uri);
                }
              } else {
                imgPath = getRealPathFromUri(this, uri);
              }
            } else {
              imgPath = getRealPathFromUri(this, uri);
              if (imgPath != null) {
                if (new File(imgPath).exists()
                        && (imgPath.contains(".png") || imgPath.contains(".jpg"))) {
                } else {
                  imgPath = uri.getPath();
                }
              } else {
                imgPath = uri.getPath();
              }
            }
          }
        }

        // Final filter on the chosen path; for example, a .jpeg or .webp file is rejected because
        // it contains neither ".png" nor ".jpg".
        if (imgPath != null && (imgPath.contains(".png") || imgPath.contains(".jpg"))) {
          // Doubled slashes are collapsed, so /storage//a.png becomes /storage/a.png.
          final String path = imgPath.replace("//", "/");
          Logger.log(tag, "path : " + path, true);
          decodeExecutor.execute(() -> decodeImage(path));
        } else {
          progressDialog.dismiss();
          AppContext.showToast(getString(R.string.qrcode_tip_failure), false);
        }
      }
    }
  }

  /**
   * Runs on decodeExecutor. First the full image is loaded, with up to 3 attempts. Then up to 3
   * rounds, each after 500 ms, try the full bitmap and then a 200x200 copy. Then up to 3 more
   * rounds, each with a freshly sampled copy after 1000 ms. That is at most 4500 ms of sleeping
   * before a null result is posted. Nothing is posted once onDestroy has interrupted the thread.
   */
  private void decodeImage(String path) {
    Bitmap scanBitmap = null;
    int loadAttempts = 0;
    // The bound is checked at the top of the body, so there are at most three load attempts; a
    // file that never loads leaves scanBitmap null.
    do {
      if (loadAttempts >= 3) {
        break;
      }
      scanBitmap = ImageDecoder.decode(path);
      loadAttempts++;
    } while (scanBitmap == null);

    ResultDecoder resultDecoder = new ResultDecoder(this);
    // A 200x200 copy is made once and reused in every round of the first loop as a second chance
    // after the full-size bitmap.
    Bitmap smallBitmap = decodeSampledBitmap(path, 200, 200);
    Result rawResult = null;
    int decodeRounds = 0;
    do {
      if (decodeRounds >= 3) {
        break;
      }
      // The sleep comes before each attempt, including the first.
      SystemClock.sleep(500);
      rawResult = resultDecoder.decode(scanBitmap);
      if (rawResult == null) {
        rawResult = resultDecoder.decode(smallBitmap);
      }
      decodeRounds++;
    } while (rawResult == null);
    // Both bitmaps are recycled before the resample loop, which loads fresh copies in each round.
    if (scanBitmap != null) {
      scanBitmap.recycle();
    }
    if (smallBitmap != null) {
      smallBitmap.recycle();
    }

    if (rawResult == null) {
      int resampleRounds = 0;
      do {
        if (resampleRounds >= 3) {
          break;
        }
        // Each round builds a new 200x200 copy from the file and recycles it right after its
        // decode.
        Bitmap resampledBitmap = decodeSampledBitmap(path, 200, 200);
        SystemClock.sleep(1000);
        rawResult = resultDecoder.decode(resampledBitmap);
        if (resampledBitmap != null) {
          resampledBitmap.recycle();
        }
        resampleRounds++;
      } while (rawResult == null);
    }

    // SystemClock.sleep does not stop on onDestroy's shutdownNow, but keeps the interrupt.
    if (Thread.currentThread().isInterrupted()) {
      return;
    }

    // A null obj makes ResultHandler show the failure toast.
    if (rawResult == null) {
      Logger.log(tag, "scan rawResult is null ", false, true);
      Message message = Message.obtain();
      message.obj = null;
      handler.sendMessage(message);
      return;
    }

    String qrCode = ResultParser.parseResult(rawResult).toString();
    Logger.log(tag, "scan result : " + qrCode, true);

    Message message = Message.obtain();
    message.obj = qrCode;
    handler.sendMessage(message);
  }

  /**
   * 根据二维码的图片获取缩略图，不然容易OOM
   */
  public Bitmap decodeSampledBitmap(String path, int width, int height) {
    // The first decode reads only the size. With an 800x400 file and a 200x200 target the ratios
    // are 4.0 and 2.0, so inSampleSize is 4; the file decodes to 200x100 and is then stretched to
    // exactly 200x200. A file no larger than the target keeps both ratios at 0, and BitmapFactory
    // treats a sample size of 0 as 1.
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    BitmapFactory.decodeFile(path, options);
    // If the file cannot be read these are -1, the ratios stay 0, and the full decode below
    // returns null.
    int outWidth = options.outWidth;
    int outHeight = options.outHeight;
    float widthScale = 0;
    float heightScale = 0;
    if (outWidth > width || outHeight > height) {
      widthScale = (float) outWidth / width;
      heightScale = (float) outHeight / height;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = (int) Math.max(widthScale, heightScale);
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap != null) {
      final WeakReference<Bitmap> bitmapRef = new WeakReference<>(bitmap);
      bitmap = bitmapRef.get();
      // The bitmap is scaled to exactly width x height, whatever its aspect ratio.
      bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
      return bitmap;
    }
    return null;
  }

  public ViewfinderView getViewfinderView() {
    return viewfinderView;
  }

  /**
   * Returns the camera CaptureHandler, not the gallery ResultHandler. It is null before
   * initCamera runs and after onPause.
   */
  public Handler getHandler() {
    return captureHandler;
  }

  /**
   * Null until the first onResume.
   */
  public ScanCameraManager getCameraManager() {
    return cameraManager;
  }

  /**
   * With no handler, the argument is only stored, and a null argument clears what was stored. With
   * a handler, a non-null argument replaces the stored result, any stored result is sent as
   * decode_succeeded, and the store is emptied.
   */
  private void sendDecodeResult(Bitmap barcode, Result result) {
    if (captureHandler == null) {
      lastResult = result;
    } else {
      if (result != null) {
        lastResult = result;
      }
      if (lastResult != null) {
        Message message =
                Message.obtain(captureHandler, R.id.decode_succeeded, lastResult);
        //当解码成功后，就发送一个消息来进一步处理获取到的图片。
        captureHandler.sendMessage(message);
      }
      lastResult = null;
    }
  }

  /**
   * 二维码扫描处理
   */
  public void handleScanResult(String qrCode) {
    // Three formats are tried in order: a JSON object with a string "did" and an int "type"; then,
    // on any exception, a string holding c=, &d=, &n= and &t=; then a bare code that contains "-"
    // and is shorter than 26 characters.
    Logger.log(tag, "scan qrCode : " + qrCode, true);
    try {
      JSONObject jsonObject = new JSONObject(qrCode);
      String did = jsonObject.getString("did");
      Logger.log(tag, "scan did : " + did, true);
      int type = jsonObject.getInt("type");
      // The 128-byte buffer filled by the call becomes decDid; trim also strips the NUL characters
      // left in the unused tail of the buffer. The raw QR text is then stored in SpUtil under
      // decDid.
      byte[] decrypted = new byte[128];
      new com.ndt.ppcs_api.a().b("YOUR_DID_DECRYPT_KEY".getBytes(), did.getBytes(), decrypted, decrypted.length);
      String decDid = new String(decrypted).trim();
      Logger.log(tag, "scan json decDid : " + decDid, true);
      SpUtil.putString(decDid, qrCode);
      handleDeviceCode(decDid, type, 0);
    } catch (Exception e) {
      // Any exception in the JSON branch, including one thrown from handleDeviceCode, falls
      // through to here. The fields must appear in the order c, d, n, t.
      if (qrCode.contains("&") && qrCode.contains("c=") && qrCode.contains("d=")
              && qrCode.contains("n=") && qrCode.contains("t=")) {
        // For example, c=9&d=AB-12-CD&n=cam&t=2&s=1 gives code "9", did "AB-12-CD", name "cam",
        // type 2 and eventCh 1.
        String code = qrCode.substring(qrCode.indexOf("c=") + 2, qrCode.indexOf("&d="));
        String did = qrCode.substring(qrCode.indexOf("&d=") + "&d=".length(), qrCode.indexOf("&n="));
        String name = qrCode.substring(qrCode.indexOf("&n=") + "&n=".length(), qrCode.indexOf("&t="));
        int type = 0;
        int eventCh = 0;
        // type and eventCh stay 0 when their text cannot be parsed.
        try {
          String t = qrCode.substring(qrCode.indexOf("&t=") + "&t=".length());
          type = Integer.parseInt(t.contains("&") ? t.substring(0, t.indexOf("&")) : t);
        } catch (Exception exception) {
        }
        try {
          String s = qrCode.substring(qrCode.indexOf("&s=") + "&s=".length());
          eventCh = Integer.parseInt(s.contains("&") ? s.substring(0, s.indexOf("&")) : s);
        } catch (Exception exception) {
        }
        byte[] decrypted = new byte[128];
        new com.ndt.ppcs_api.a().b("YOUR_DID_DECRYPT_KEY".getBytes(), did.getBytes(), decrypted, decrypted.length);
        String decDid = new String(decrypted).trim();
        SpUtil.putString(decDid, qrCode);
        Logger.log(tag, "scan newStr decDid : " + decDid
                + " , type : " + type
                + " , code : " + code
                + " , name : " + name
                + " , eventCh : " + eventCh
                , true);

        handleDeviceCode(decDid, type, eventCh);
      } else if (qrCode.contains("-") && qrCode.length() < 26) {
        handleDeviceCode(qrCode, 1, 0);
      } else {
        showQrError();
      }
    }
  }

  /**
   * 设备码需以"-"分为三段，中间一段作为默认昵称
   */
  private void handleDeviceCode(String devCode, int type, int eventCh) {
    // "AB-12-CD" splits into three parts and suggests "12" as the nickname. "AB-12" and "A-B-C-D"
    // lead to the QR error, and so does "AB-12-", because split drops the trailing empty part and
    // leaves two.
    String[] results = devCode.split("-");

    if (results.length == 3) {
      showNicknameDialog(devCode, results[1], type, eventCh);
    } else {
      showQrError();
    }
  }

  private void showNicknameDialog(String devCode, String nickName, int type, int eventCh) {
    InputDialog dialog = new InputDialog(this).setTitleText(getString(R.string.dev_setup_nickname))
            .setContentText(nickName)
            .setOnConfirmAction(inputNickname -> saveDevice(devCode, type, eventCh, inputNickname));

    // Not cancelable, so the screen stays until the user confirms, and saving happens only through
    // the confirm action with the entered text.
    dialog.setCancelable(false);
    dialog.show();
  }

  private void saveDevice(String devCode, int type, int eventCh, String nickname) {
    Device device = new Device();
    device.devCode = devCode;
    device.devNickName = nickname;
    device.devType = type;
    device.pushEventCH = eventCh;
    // Every device saved here gets deviceMode 0 and sid -1L.
    device.deviceMode = 0;
    device.sid = -1L;

    // If a record with this code exists, is not type 3 and uses a different push channel, its
    // subscriptions on the old channel are removed before the new record is saved.
    Device oldDevice = DeviceDbManager.getInstance().getDeviceByCode(device.devCode);
    if (oldDevice != null && oldDevice.devCode != null) {
      if (oldDevice.devType != 3 && device.pushEventCH != oldDevice.pushEventCH) {
        //推送通道有变化，取消旧设备的推送
        if (oldDevice.devCode.contains("TOSEE")) {
          PushSubscriber.getInstance().unsubscribeDevice(oldDevice, 0);
          PushManager.getInstance().unsubscribeDevice(oldDevice, 0);
          HmsPushManager.getInstance().syncDevicePush(oldDevice, 0);
        } else if (oldDevice.devCode.contains("TOUSA")) {
          PushSubscriber.getInstance().unsubscribeDevice(oldDevice, 1);
          PushManager.getInstance().unsubscribeDevice(oldDevice, 1);
          HmsPushManager.getInstance().syncDevicePush(oldDevice, 1);
        }
      }
    }
    DeviceDbManager.getInstance().saveDevice(device);
    // One key for each push service records the code and channel; for example, code X on channel 2
    // gives "Xdps,2", "Xhms,2" and "Xfcm,2".
    SpUtil.recordKey(device.devCode + "dps," + device.pushEventCH);
    SpUtil.recordKey(device.devCode + "hms," + device.pushEventCH);
    SpUtil.recordKey(device.devCode + "fcm," + device.pushEventCH);
    List<Device> devices = new ArrayList<>();
    devices.add(device);
    //追加推送通道
    Logger.log(tag, " device.devType ： " + device.devType, false);
    // Type 3 devices are not subscribed at all.
    if (device.devType != 3) {
      if (device.devCode.contains("TOSEE")) {
        PushSubscriber.getInstance().subscribeDevices(devices, 0, false);
        PushManager.getInstance().subscribeDevices(devices, 0, false);
        HmsPushManager.getInstance().subscribe(devices, 0, false);
      } else if (device.devCode.contains("TOUSA")) {
        PushSubscriber.getInstance().subscribeDevices(devices, 1, false);
        PushManager.getInstance().subscribeDevices(devices, 1, false);
        HmsPushManager.getInstance().subscribe(devices, 1, false);
      }
    }
    // The scanner closes once the device has been saved.
    finish();
  }

  private void showQrError() {
    // Not cancelable; confirming closes the scanner, so a bad code ends the scan session.
    CustomDialog dialog = new CustomDialog(this).setSingleButton(true)
            .setTitleText(getString(R.string.remind))
            .setMessageText(getString(R.string.qr_error))
            .setCallback(new CustomDialog.CustomDialogCallback() {
              @Override public void onConfirm() {
                finish();
              }

              @Override public void onCancel() { }
            });
    dialog.setCancelable(false);
    dialog.show();
  }

  //打开相册并选择图片
  private void openGallery() {
    // ACTION_PICK is tried first; if starting it throws, for example when no app handles it,
    // ACTION_GET_CONTENT is tried, and if that also fails only a log line is written. Results
    // arrive in onActivityResult with code 666.
    try {
      Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      pickIntent.setType("image/*");
      startActivityForResult(pickIntent, 666);
    } catch (Exception e1) {
      try {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 666);
      } catch (Exception e2) {
        Logger.log(tag, String.format(Locale.getDefault(), "调用相册失败 ， e1 : %s , e2 : %s", e1, e2), false, true);
      }
    }
  }

  /**
   * Reads the media store DATA column of the first row. Any exception, including one caused by a
   * null cursor, is logged and results in an empty string.
   */
  public String getRealPathFromUri(Context context, Uri uri) {
    Cursor cursor = null;
    try {
      String[] proj = {MediaStore.Images.Media.DATA};
      cursor = context.getContentResolver().query(uri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      return cursor.getString(column_index);
    } catch (Exception e) {
      Logger.log(tag, e.toString(), false, true);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return "";
  }

  @Override
  public void onSucceed(int requestCode, List<String> grantPermissions) {
    // Code 200 is the storage request from the local-image button, so a grant opens the gallery.
    switch (requestCode) {
      case 200: {
        openGallery();
        break;
      }
    }
  }

  @Override public void onFailed(int requestCode, List<String> deniedPermissions) {
    // Only a permanent denial brings up the settings dialog, with request code 300; any other
    // denial does nothing.
    if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
      AndPermission.defaultSettingDialog(this, 300).show();
    }
  }

  @Override public void finish() {
    // Every exit path, including back, saving and the error dialog, goes through here and so uses
    // the same transition.
    super.finish();
    overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarding lets AndPermission call onSucceed or onFailed on this activity.
    AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Static and holding the activity only weakly, so a pending message does not keep a finished
   * activity alive; once the activity has been collected, messages are ignored.
   */
  private static class ResultHandler extends Handler {
    private final WeakReference<CaptureActivity> activityRef;

    private ResultHandler(CaptureActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      CaptureActivity activity = null;
      if (activityRef.get() == null) {
        return;
      } else {
        activity = activityRef.get();
      }
      // obj is the String posted by decodeImage. A null or empty value shows the failure toast;
      // otherwise the text takes the same path as a camera scan, but without the confirmation
      // dialog.
      activity.progressDialog.dismiss();
      activity.vibrate();
      String result = (String) msg.obj;
      Logger.log(activity.tag, "scan result : " + result, true);
      if (TextUtils.isEmpty(result)) {
        AppContext.showToast(activity.getString(R.string.qrcode_tip_failure), false);
      } else {
        activity.handleScanResult(result);
      }
      super.handleMessage(msg);
    }
  }
}
