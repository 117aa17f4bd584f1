/*
 * Uploads local files to an OSS bucket through one client that is built once and shared. The first
 * getInstance call builds the client, and its credential provider gets temporary STS credentials
 * from the app's own API through fetchOssToken whenever the SDK asks for them. uploadFile makes an
 * object key from the file name and starts an asynchronous put. It forwards progress to the
 * caller's callback and, on success, passes the callback the URL from buildObjectUrl. The
 * senior.server system property is read both when the client is built and when a URL is built, so
 * both must see the same value. Failures are only logged, and the callback gets no failure event.
 */
package net.caltarix.senior.thirdparty.aliyun;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;

import java.util.List;

import xyz.talsadex.netlib.KeyValuePair;

public class AliYunOSSHelper {

  /**
   * Volatile so that a thread which skips the synchronized block still sees a fully built
   * instance; the Application passed to getInstance matters only on the call that creates it.
   */
  private static volatile AliYunOSSHelper instance;

  public static AliYunOSSHelper getInstance(Application application) {
    if (instance == null) {
      synchronized (AliYunOSSHelper.class) {
        if (instance == null) {
          instance = new AliYunOSSHelper(application);
        }
      }
    }
    return instance;
  }
  /**
   * OSSClient实例，应用全局使用
   */
  private volatile OSS ossClient;

  /**
   * OSSBucket
   */
  private final String bucketName = "example-bucket";

  /**
   * 私有构造函数
   */
  private AliYunOSSHelper(Application application) {
    // 初始化OSSClient
    initClient(application);
  }

  /**
   * Reassigned on every initClient call, even after the client exists; the credential provider
   * reads it each time it fetches a token.
   */
  private Application application;

  /**
   * 初始化OSSClient，使用STS方式获取授权
   */
  public final synchronized void initClient(Application application) {
    // 如果已经初始化则不再进行初始化
    this.application = application;
    // Once a client exists, later calls only update the application reference, so timeouts, proxy
    // and endpoint are fixed by the first call.
    if (ossClient != null) {
      return;
    }
    ClientConfiguration conf = new ClientConfiguration();
    conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
    conf.setSocketTimeout(15 * 1000); // socket超时15秒
    conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
    conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

    // Turns on the SDK's own logging for all OSS calls in the process.
    OSSLog.enableLog();

    // 使用STS的方式初始化OSSClient
    OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
      // Called by the SDK when it needs credentials; it makes a synchronous HTTP request on the
      // calling thread and caches the parsed token in ossToken, and a failed fetch returns null.
      @Override
      public OSSFederationToken getFederationToken() {
          // 从自己的服务器获取STS token
          ossToken = fetchOssToken(AliYunOSSHelper.this.application);
          if (ossToken == null) {
            return null;
          }
          return new OSSFederationToken(ossToken.accessKeyId, ossToken.accessKeySecret,
              ossToken.securityToken, ossToken.expiration);
      }
    };
    String endpoint = "oss-cn-hangzhou.aliyuncs.com";
    // The scheme is prepended here because the host string has none. The system property
    // senior.server, when set, points uploads at that server instead: it takes the SDK's plain
    // HTTP requests as their proxy (the SDK builds no usable URL for an IP endpoint).
    String server = System.getProperty("senior.server");
    if (server != null) {
      // Uri.getPort gives -1 when the server string has no explicit port.
      conf.setProxyHost(Uri.parse(server).getHost());
      conf.setProxyPort(Uri.parse(server).getPort());
    }
    ossClient = new OSSClient(application, (server != null ? "http://" : "https://") + endpoint, credentialProvider, conf);
  }

  /**
   * Last token parsed from the server; it is overwritten on each provider call and is null after a
   * fetch that returned nothing.
   */
  private OssToken ossToken;

  /**
   * Returns at once; results arrive only through the callback, which may be null. filePath must be
   * non-null, and the client must already exist, which the constructor ensures.
   */
  public final void uploadFile(final String filePath, final FileUploadCallback callback) {

    // Takes the text after the last '/'; with no slash, lastIndexOf gives -1, so the whole path is
    // used. For example, "/sdcard/pics/a.jpg" gives "a.jpg".
    String userChooseFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
    StringBuffer nameBuffer = new StringBuffer();
    // Key becomes "android_<millis>_a.jpg"; the timestamp keeps two uploads of the same file name
    // apart unless they start in the same millisecond.
    nameBuffer.append("android_").append(System.currentTimeMillis()).append("_").append(userChooseFileName);

    final String theObject = nameBuffer.toString();

    PutObjectRequest putRequest = new PutObjectRequest(bucketName, theObject, filePath);
    putRequest.setProgressCallback(new OSSProgressCallback() {
      @Override
      public void onProgress(Object request, long currentSize, long totalSize) {
        reportProgress((PutObjectRequest) request, currentSize, totalSize);
      }
      public void reportProgress(PutObjectRequest request, long currentSize, long totalSize) {
        LogUtil.error("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
        if (callback != null) {
          callback.onProgress(currentSize, totalSize);
        }
      }
    });

    ossClient.asyncPutObject(putRequest,
        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
          @Override
          public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            onUploadSuccess(request, result);
          }

          public void onUploadSuccess(PutObjectRequest putRequest, PutObjectResult result) {
            LogUtil.error("PutObject", "UploadSuccess");
            if (callback != null) {
              // endpoint here is the field declared below, not the local variable in initClient.
              String objectUrl = buildObjectUrl(putRequest.getBucketName(), endpoint, putRequest.getObjectKey());
              callback.onUploadSuccess(objectUrl);
            }
          }

          @Override
          public void onFailure(PutObjectRequest request, ClientException clientException,
                                ServiceException serviceException) {
            handleFailure(request, clientException, serviceException);
          }

          // Only logs, so a caller waiting on the callback never hears that the upload ended.
          public void handleFailure(PutObjectRequest request, ClientException clientException,
                                    ServiceException serviceException) {
            if (clientException != null) {
              // 客户端异常，例如网络异常等
              clientException.printStackTrace();
            }
            if (serviceException != null) {
              // 服务端异常

              LogUtil.error("ErrorCode", serviceException.getErrorCode());
              LogUtil.error("RequestId", serviceException.getRequestId());
              LogUtil.error("HostId", serviceException.getHostId());
              LogUtil.error("RawMessage", serviceException.getRawMessage());
            }
          }
        });
  }

  /**
   * The same host as initClient uses; here it serves only to build download URLs in the success
   * path.
   */
  private final String endpoint = "oss-cn-hangzhou.aliyuncs.com";

  /**
   * Builds a host-style URL with the bucket as subdomain. objectKey is appended as is, without
   * escaping. With senior.server set, the object lies path-style on that server, as uploaded.
   */
  public final String buildObjectUrl(String bucketName, String endpoint, String objectKey) {
    String server = System.getProperty("senior.server");
    if (server != null) {
      return server + "/" + bucketName + "/" + objectKey;
    }
    return "https://" + bucketName + "." + endpoint + "/" + objectKey;
  }

  /**
   * Makes a synchronous GET to the API base URL plus the fixed path. It returns null when the
   * response is empty and otherwise maps the message's data string into an OssToken with Gson.
   */
  public final OssToken fetchOssToken(Context context) {
    HttpRequester httpRequester = HttpRequester.getInstance();
    String url = ApiConst.getApiUrl2(context);
    String path = "v1/public/ossuser";
    String response = httpRequester.getAsString(context, url, path, null, (List<KeyValuePair<String, String>>) null);
    if (TextUtils.isEmpty(response)) {
      return null;
    }
    return GsonHelper.fromJson(OssToken.class, HttpRequester.parseMessage(response).getDataString());
  }

}
