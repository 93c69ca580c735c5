package cn.lansavio.embc.reading.network;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * Stores photos in Aliyun OSS. The endpoint (the domain bound to the bucket, which serves each
 * object at /objectKey) and the access key pair are read from the settings (system properties)
 * below at each upload.
 */
public class OSSConfig {
    public static final String ENDPOINT = "reading.oss.endpoint";
    public static final String ACCESS_KEY = "reading.oss.accessKey";
    public static final String SECRET_KEY = "reading.oss.secretKey";

    private static OSSConfig instance;
    private final Context context;

    private OSSConfig(Context context) {
        this.context = context;
    }

    /**
     * Called by the application at start: the OSS client needs a Context.
     */
    public static void init(Context context) {
        instance = new OSSConfig(context.getApplicationContext());
    }

    public static OSSConfig getInstance() {
        return instance;
    }

    /**
     * Puts the file under bucketName/objectKey and returns the object's URL at the endpoint.
     */
    public String uploadAndGetUrl(String bucketName, String objectKey, String localFilePath,
                                  OSSProgressCallback<PutObjectRequest> progressCallback) throws ClientException, ServiceException {
        String endpoint = System.getProperty(ENDPOINT);
        ClientConfiguration configuration = new ClientConfiguration();
        // The SDK sends this Host header when the endpoint is an IP address.
        configuration.setIpWithHeader(Uri.parse(endpoint).getAuthority());
        OSS oss = new OSSClient(context, endpoint,
                new OSSPlainTextAKSKCredentialProvider(System.getProperty(ACCESS_KEY), System.getProperty(SECRET_KEY)), configuration);
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, localFilePath);
        request.setProgressCallback(progressCallback);
        oss.putObject(request);
        return endpoint + "/" + objectKey;
    }
}
