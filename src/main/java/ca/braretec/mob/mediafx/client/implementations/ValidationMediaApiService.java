package ca.braretec.mob.mediafx.client.implementations;

import ca.braretec.mob.androidfx.device.info.DeviceConnectionType;
import ca.braretec.mob.androidfx.device.info.contracts.DeviceDynamicInfoInterface;
import ca.braretec.mob.fx.application.services.AbstractService;
import ca.braretec.mob.fx.entities.AbstractDto;
import ca.braretec.mob.fx.errors.contracts.ErrorCodeInterface;
import ca.braretec.mob.fx.helpers.StringHelpers;
import ca.braretec.mob.fx.utilities.config.contracts.ConfigProviderInterface;
import ca.braretec.mob.fx.utilities.log.LogEvent;
import ca.braretec.mob.fx.utilities.log.LogEventType;
import ca.braretec.mob.fx.utilities.serialization.SerializationException;
import ca.braretec.mob.mediafx.client.contracts.ValidationMediaApiServiceInterface;
import ca.braretec.mob.mediafx.dtos.v1.ValidationMediaMeta;
import ca.braretec.mob.mediafx.errors.MediaFxErrorCode;
import ca.braretec.mob.mediafx.errors.MediaFxException;
import ca.braretec.mob.mediafx.serialization.gen.GenericStaticDeserializer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

/**
 * Api service to get the media meta
 */
@Singleton
public class ValidationMediaApiService extends AbstractService implements ValidationMediaApiServiceInterface {

    private static final String DEVICE_TYPE = "android4";
    private static final String OUTPUT_FORMAT = "json";
    private static final String CONNECTION_TYPE_WIFI = "wifi";
    private static final String CONNECTION_TYPE_3G = "3g";
    private static final String CONNECTION_TYPE_BROADBAND = "broadband";

    // possible app codes: medianet (on demand), livem (channel live streaming), radio (audio live streaming)
    // , medianetlive (video live streaming)
    private static final String APPCODE = "medianet";
    private static final String APPCODE_ICI_RDI_LIVE = "livem";
    private static final String APPCODE_RADIO_LIVE = "radio";
    private static final String APPCODE_VIDEO_LIVE = "medianetlive";

    /**
     * The connect, read and write timeouts of this client are set in loadConfig.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final ConfigProviderInterface mApiConfig;
    private final JsonFactory mJsonFactory = new JsonFactory();
    private GenericStaticDeserializer mStaticDeserializer;
    private DeviceDynamicInfoInterface mDeviceDynamicInfo;

    protected ConfigProviderInterface getApiConfig() {
        return mApiConfig;
    }

    protected OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    protected JsonFactory getJsonFactory() {
        return mJsonFactory;
    }

    public ValidationMediaApiService(ConfigProviderInterface apiConfig, GenericStaticDeserializer staticDeserializer, DeviceDynamicInfoInterface deviceDynamicInfo) {
        mApiConfig = apiConfig;
        mStaticDeserializer = staticDeserializer;
        mDeviceDynamicInfo = deviceDynamicInfo;
    }

    @Override
    protected void loadConfig() {
        // Config "timeout" in seconds, default 10, applied alike to connect, read and write.
        int timeOut = getTimeout();

        mHttpClient.setConnectTimeout(timeOut, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(timeOut, TimeUnit.SECONDS);
        mHttpClient.setWriteTimeout(timeOut, TimeUnit.SECONDS);
    }

    /**
     * Fetches baseURL/resourceFragment and deserializes the body into entityClass. A non-2xx
     * status throws with the HTTP status as the error code and the response body as the message;
     * I/O failures, timeouts included, are wrapped in MediaFxException.
     */
    protected <TEntity extends AbstractDto> TEntity getDTO(String resourceFragment, Class<TEntity> entityClass) throws MediaFxException {
        try {
            URL url = buildURLFromConfig(resourceFragment);

            Request request = new Request.Builder().url(url).build();

            final Response response = getHttpClient().newCall(request).execute();

            if (!response.isSuccessful()) {
                throw new MediaFxException(new ErrorCodeInterface() {
                    @Override
                    public int getCode() {
                        return response.code();
                    }
                }, response.body().string());
            }

            // InputStreamReader with no charset decodes the body using the platform default.
            JsonParser parser = getJsonFactory().createParser(new InputStreamReader(response.body().byteStream()));

            try {
                return (TEntity) mStaticDeserializer.deserialize(parser, entityClass);
            } catch (SerializationException e) {
                throw new MediaFxException(e);
            } finally {
                // Runs whether or not deserialization fails; with Jackson's default
                // AUTO_CLOSE_SOURCE this also closes the reader over the response body.
                parser.close();
            }
        } catch (IOException e) {
            throw new MediaFxException(e, true);
        }
    }

    protected URL buildURLFromConfig(String resourceFragment) throws MediaFxException {
        try {
            String baseURL = StringHelpers.trimEnd(
                buildURIFromConfig().toString(),
                '#'
            );

            // resourceFragment may carry a query string, as getMediaMeta passes
            // "Validation.html?output=json&...".
            return new URL(baseURL + "/" + resourceFragment);
        } catch (MalformedURLException e) {
            log().log(new LogEvent(
                LogEventType.ERROR,
                String.format("Could not create an URL from %s", resourceFragment)
            ));
            throw new MediaFxException(e);
        }
    }

    private URI buildURIFromConfig() throws MediaFxException {
        ConfigProviderInterface config = getApiConfig();

        String protocol = config.getValue(getApiProtocolConfig(), getDefaultApiProtocol(), String.class);
        String host = config.getValue(getApiHostConfig(), getDefaultApiHost(), String.class);
        String api = config.getValue(getApiNameConfig(), getDefaultApiName(), String.class);
        String version = config.getValue(getApiVersionConfig(), getDefaultApiVersion(), String.class);
        // Lets config give the scheme with a trailing separator, e.g. "https:" becomes "https",
        // since URI expects a bare scheme.
        protocol = StringHelpers.trimEnd(StringHelpers.trimEnd(protocol, '/'), ':');
        // Drops a trailing slash so the host joins the path "/api" without an empty segment.
        host = StringHelpers.trimEnd(host, "/");
        String path = String.format("/%s", api);

        // A null or empty version omits the segment: "/validationMedia" rather than
        // "/validationMedia/v1".
        if (!StringHelpers.isNullOrEmpty(version)) {
            path += String.format("/%s", version);
        }

        try {
            // As an authority the host may carry a port; the path is quoted. A bad scheme or
            // host throws URISyntaxException, reported as FAILED_TO_CREATE_REQUEST.
            return new URI(
                protocol,
                host,
                path,
                null,
                ""
            );
        } catch (URISyntaxException e) {
            throw new MediaFxException(MediaFxErrorCode.FAILED_TO_CREATE_REQUEST, e, "Could not create the API base URI");
        }
    }

    /**
     * Defines what the timeouts should be for the API (seconds)
     *
     * @return the timeout in seconds.
     */
    protected int getTimeout() {
        // Seconds, applied in loadConfig; 10 when config has no "timeout" value.
        return getApiConfig().getValue("timeout", 10, Integer.class);
    }

    /**
     * The API config name for the protocol.
     *
     * @return the base config name for the protocol
     */
    protected String getApiProtocolConfig() {
        return "protocol";
    }

    /**
     * The default value for the protocol if there is not config value
     *
     * @return the default API protocol
     */
    protected String getDefaultApiProtocol() {
        return "https";
    }

    /**
     * The API config name for host
     *
     * @return the base config name for the host
     */
    protected String getApiHostConfig() {
        return "host";
    }

    /**
     * The default value for the host if there is not config value
     *
     * @return the default API host
     */
    protected String getDefaultApiHost() {
        return "api.mediaservice.example";
    }

    /**
     * The base name of the base resource of the API
     *
     * @return the base API name
     */
    protected String getApiNameConfig() {
        return "api";
    }

    /**
     * The default value for the API name.
     *
     * @return the default API name
     */
    protected String getDefaultApiName() {
        return "validationMedia";
    }

    /**
     * The base config path where to find the API version
     *
     * @return the base config path for API version
     */
    protected String getApiVersionConfig() {
        return "version";
    }

    /**
     * The default value for the API version
     *
     * @return the default value for the API version
     */
    protected String getDefaultApiVersion() {
        return "v1";
    }

    @Override
    public ValidationMediaMeta getMediaMeta(String mediaType, String mediaId) throws MediaFxException {

        String appCode;
        // Maps the media type to an appCode; any other value, null included, throws before a
        // request is made. "ondemand" and "ondemandaudio" share "medianet".
        if ("live".equals(mediaType)){
            appCode = APPCODE_VIDEO_LIVE;
        } else if ("liveaudio".equals(mediaType)){
            appCode = APPCODE_RADIO_LIVE;
        } else if ("icirdi".equals(mediaType)){
            appCode = APPCODE_ICI_RDI_LIVE;
        } else if ("ondemandaudio".equals(mediaType) || "ondemand".equals(mediaType)){
            appCode = APPCODE;
        }
        else {
            throw new MediaFxException(
                    String.format(
                            "Unsupported media type id: %s",
                            mediaType

                    ));
        }

        DeviceConnectionType connectionType = mDeviceDynamicInfo.getCurrentConnectionType();

        return  getDTO(String.format(
                "Validation.html?output=%s&appCode=%s&deviceType=%s&connectionType=%s&idMedia=%s",
                OUTPUT_FORMAT,
                appCode,
                DEVICE_TYPE,
                connectionType == DeviceConnectionType.MOBILE?CONNECTION_TYPE_3G:CONNECTION_TYPE_WIFI,
                mediaId
        ), ValidationMediaMeta.class);
    }
}
