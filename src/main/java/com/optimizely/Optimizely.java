package com.optimizely;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.optimizely.Audiences.DimensionsEvaluatorFactory;
import com.optimizely.Audiences.OptimizelyAttribute;
import com.optimizely.Audiences.OptimizelyAttributesManager;
import com.optimizely.Audiences.OptimizelyAudiencesManager;
import com.optimizely.Audiences.OptimizelyDimension;
import com.optimizely.CodeBlocks.OptimizelyCodeBlock;
import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Core.OptimizelyBucketing;
import com.optimizely.Core.OptimizelyData;
import com.optimizely.Core.OptimizelyLifecycleCallbacks;
import com.optimizely.Core.OptimizelySegmentsManager;
import com.optimizely.Core.OptimizelyStorage;
import com.optimizely.Core.OptimizelyStorageFactory;
import com.optimizely.Core.OptimizelyUtils;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.LogAndEvent.OptimizelyDataStore;
import com.optimizely.LogAndEvent.OptimizelyEventsManager;
import com.optimizely.LogAndEvent.OptimizelyLogManager;
import com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager;
import com.optimizely.LogAndEvent.Result;
import com.optimizely.Network.LoggingInterceptor;
import com.optimizely.Network.OptimizelyDownloader;
import com.optimizely.Network.OptimizelyNetworkResult;
import com.optimizely.Network.OptimizelyPreRunActions;
import com.optimizely.Variable.LiveVariable;
import com.optimizely.Variable.OptimizelyVariables;
import com.optimizely.crashreporting.OptimizelyUncaughtExceptionHandler;
import com.optimizely.integration.IntegrationEventsDispatcher;
import com.optimizely.integration.OptimizelyClassLoaderTask;
import com.optimizely.integration.OptimizelyEventListener;
import com.optimizely.integration.OptimizelyExperimentData;
import com.optimizely.integration.OptimizelyPlugin;
import com.optimizely.integration.PluginRegistry;
import com.optimizely.utils.OptimizelyLogBuffer;
import com.optimizely.utils.OptimizelySDKVerifier;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;
import com.optimizely.utils.VersionResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**

 The OptimizelySDK allows you to track visitors and conversion events on Android apps built with Optimizely.

 ###Initialization
 Add the startOptimizely method to your Application's onCreate method with apiToken input.

 ```java
 Optimizely.startOptimizely(apiToken, this);

 ```

 ###Tracking Conversion Events
 You can track custom events by adding this code:

 ```java
 Optimizely.trackEvent("eventName");

 ```

 ###Tracking Revenue
 You can also track a revenue amount with a description:

 ```java
 Optimizely.trackRevenueWithDescription(amount, description);
 ```

 ###Tracking View Goals

 ```java
 Optimizely.trackViewGoal("goalName");
 ```

 ###Targeted Views
 You can also tag views with Optimizely IDs:

 ```java
 Optimizely.setOptimizelyId("profileButton", findViewById(R.id.profile_button));

 ```

 ###Retrieving Active Experiments
 To get the active experiments mapped to their active variation ids:

 ```java
 Map<String, String> activeExperiments = Optimizely.getActiveExperiments();
 ```

 ###Experiment Data Callback
 Registering for OptimizelyEvents can be done using:

 ```java
 Optimizely.addOptimizelyEventListener(optimizelyEventListener);
 ```

 and removing them using:

 ```java
 Optimizely.removeOptimizelyEventListener(optimizelyEventListener);
 ```

 ###Crash Reporting Tools
 Classes of third party libraries can be registered before starting Optimizely, for example:

 Optimizely.registerClassWithOptlyFields(io.fabric.sdk.android.Fabric.Installers.class);

**/
public class Optimizely {
    /**
     * RESTARTING is entered only through setStartState. startOptimizelyInstance then reloads data
     * and reuses existing components instead of reinstalling them.
     */
    public enum OptimizelyStartState {
        NOT_STARTED,
        STARTING,
        STARTED,
        STOPPED,
        RESTARTING
    }

    public static final String VERBOSE_LOGGING_KEY = "com.optimizely.VERBOSE_LOGGING";
    public static final String PROJECT_ID_KEY = "com.optimizely.PROJECT_ID";
    public static final String DUMP_NETWORK_KEY = "com.optimizely.DUMP_NETWORK";
    static final String LOG_TAG = "Optimizely Logging";
    @Nullable
    static Optimizely sharedInstance;
    private static final int MINIMUM_ANDROID_API_REQUIRED = 14;
    private static final String kOptimizelyDefaultsKey = "OptimizelyUserData";
    private static final String kOptimizelyDefaultsUserIdKey = "OptimizelyUserId";
    private static final String kOptimizelyPPIDKey = "OptimizelyPPID";
    private static final String kTokenSeparator = "~";
    private static Logger logger = Logger.getLogger(LOG_TAG);
    private static boolean enableUncaughtExceptionHandler = true;
    private static boolean checkedForRobo = false;
    private static boolean isRoboTest = false;

    OptimizelyStartState startState;
    // Used to track if 'start*' functions have been called
    boolean verboseLogging;
    // Whether optimizely should do verbose logging
    Context context;
    // Context must be non null when optimizely is started
    String apiToken;
    String projectId;
    boolean automaticEventSending = true;
    // If set, the SDK will automatically send events
    @Nullable
    String userId;
    // An optional userId that can be provided to the SDK
    private long dataFileDownloadInterval = 120000;
    // The number of milliseconds after which to re-download the data files.
    private int networkTimeout = 2000;
    // The timeout in milliseconds for network requests
    private boolean shouldReloadExperimentsOnForegrounding = true;
    // Whether the SDK should reload experiments when the application comes to the foreground
    private boolean appInForeground = false;
    // Tracks whether the application is currently in the foreground
    private boolean editGestureEnabled = false;
    // Whether the edit gesture is enabled
    private boolean visualExperiments = true;
    // Whether visual experiments are enabled
    private boolean eventRecordingEnabled = true;
    // Whether the SDK records events
    private boolean disableKillSwitch = false;
    // If set, the SDK skips the kill switch check on start
    private boolean isRestarting = false;
    private boolean showFloatingButton = true;
    // Will be used by the editor to determine if the floating button should be shown when Optimizely is in preview mode
    @Nullable
    String optimizelyEndUserId;
    OptimizelyAudiencesManager audiencesManager;
    // Manages audience evaluation.
    @Nullable
    OptimizelySegmentsManager segmentsManager;
    // Manages segments
    @Nullable
    OptimizelyAttributesManager attributesManager;
    // Manages attributes
    @Nullable
    EditorModule editorModule;
    // The editor module abstracts the minimum functionality for when a user is in edit mode
    @Nullable
    ViewModule viewModule;
    // The view module abstracts the minimum functionality for when a user needs to live edit the view hierarchy
    OptimizelyDownloader cdnDownloader;
    // Manages downloading the data file from the CDN
    @NonNull
    OptimizelyTimeSeriesEventsManager tsEventsManager;
    // Manages data flow to Time Series db.
    OptimizelyEventsManager eventsManager;
    // Manages data flow to event API
    OptimizelyLogManager logManager;
    // Manages data flow to logging API
    @Nullable
    OptimizelyLogBuffer logBuffer;
    // A log buffer that can be used for debugging purposes
    OkHttpClient httpClient;
    private Handler dataDownloadHandler;
    // A handler to schedule a repeatable download of data file
    @Nullable
    private LoggingInterceptor networkDebugger;

    OptimizelyRunningMode runningMode;

    @Nullable
    public Application application;
    @Nullable
    Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private OptimizelyBucketing bucketing;
    OptimizelyData data;
    @Nullable OptimizelyDataStore sharedDataStore;
    @NonNull OptimizelyCodeBlocks codeBlocks;
    @NonNull OptimizelyVariables variables;
    @NonNull IntegrationEventsDispatcher integrationEventsDispatcher;
    @NonNull private PluginRegistry pluginRegistry;

    /**
     * context, sharedDataStore, tsEventsManager and the other managers stay null here until
     * initializeSubComponentsAndSetDefaults runs during start.
     */
    Optimizely() {
        runningMode = OptimizelyRunningMode.NORMAL;
        this.startState = OptimizelyStartState.NOT_STARTED;
        bucketing = new OptimizelyBucketing(this);
        data = new OptimizelyData(this, bucketing);
        this.codeBlocks = new OptimizelyCodeBlocks(this);
        this.variables = new OptimizelyVariables(this);
        this.integrationEventsDispatcher = new IntegrationEventsDispatcher(this);
        this.pluginRegistry = new PluginRegistry(this);
    }

    /**
     * Unlike the no-argument constructor, this one creates the data store and time series manager
     * right away. Both are replaced again at start.
     */
    Optimizely(@NonNull Context context) {
        this.context = context;
        runningMode = OptimizelyRunningMode.NORMAL;
        this.startState = OptimizelyStartState.NOT_STARTED;
        this.sharedDataStore = new OptimizelyDataStore(this);
        this.tsEventsManager = new OptimizelyTimeSeriesEventsManager(this, sharedDataStore);
        bucketing = new OptimizelyBucketing(this);
        data = new OptimizelyData(this, bucketing);
        this.codeBlocks = new OptimizelyCodeBlocks(this);
        this.variables = new OptimizelyVariables(this);
        this.integrationEventsDispatcher = new IntegrationEventsDispatcher(this);
        this.pluginRegistry = new PluginRegistry(this);
    }

    /** activateAllManualExperiments
     * Activates all the experiments that are on manual activation
     *
     * @return a boolean to indicate if all experiments are activated successfully
     */
    public static boolean activateAllManualExperiments() {
        // In EDIT mode nothing is activated and true is returned.
        boolean retVal = true;

        Optimizely optimizely = Optimizely.sharedInstance();

        if (optimizely.runningMode != OptimizelyRunningMode.EDIT) {
            optimizely.verboseLog(false, "Optimizely Logging", "Attempting to manually activate all manual experiments");

            if (optimizely.startState == OptimizelyStartState.NOT_STARTED) {
                optimizely.verboseLog(true, LOG_TAG, "Optimizely.activateAllManualExperiments() needs to be called after Optimizely.startOptimizely(...)");
                retVal = false;
            } else {
                // assume all experiments are activated.
                retVal = true;
                Map<String, OptimizelyExperiment> runningExperiments = optimizely.data.getExperimentsById();
                for (OptimizelyExperiment experiment : runningExperiments.values()) {
                    if (experiment != null && experiment.isManual()) {
                        // Every manual experiment is attempted, even after an earlier activation
                        // fails.
                        if (!Optimizely.activateManualExperiment(experiment.getExperimentId())) {
                            retVal = false;
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /** activateManualExperiment
     *
     * Activates a manual experiment with given id if it is in pending state
     *
     * @param experimentId - experiment id
     * @return  boolean to indicate if experiment was activated
     */
    public static boolean activateManualExperiment(@Nullable String experimentId) {
        // In EDIT mode nothing is activated and true is returned.
        boolean success = true;
        Optimizely optimizely = Optimizely.sharedInstance();

        if (optimizely.runningMode != OptimizelyRunningMode.EDIT) {
            optimizely.verboseLog(false, "Optimizely Logging", "Attempting to manually activate experiment: " + experimentId);

            if (optimizely.startState == OptimizelyStartState.NOT_STARTED) {
                optimizely.verboseLog(true, LOG_TAG, "Optimizely.activateManualExperiment(...) needs to be called after Optimizely.startOptimizely(...)");
                success = false;
            } else {
                // A STOPPED state is only logged. Activation is still attempted.
                if (optimizely.startState == OptimizelyStartState.STOPPED) {
                    optimizely.verboseLog(false, "Optimizely Logging", "Optimizely has stopped and cannot manually activate the experiment");
                }
                if (experimentId == null) {
                    optimizely.verboseLog(true, LOG_TAG, "Could not activate an experiment with id: " + experimentId + ". It is not a valid experiment id");
                    success = false;
                } else {
                    OptimizelyExperiment experiment = optimizely.data.getExperimentsById().get(experimentId);
                    if (experiment == null) {
                        optimizely.verboseLog(true, LOG_TAG, "Could not activate experiment: " + experimentId + ". It could not be found in your data file");
                        success = false;
                    } else if (!experiment.isActive()) {
                        optimizely.verboseLog(true, LOG_TAG, "Could not activate experiment: " + experimentId + ". It has not been started. Please visit the Optimizely editor to start your experiment");
                        success = false;
                    } else if (!experiment.isManual()) {
                        optimizely.verboseLog(true, LOG_TAG, "Could not activate experiment: " + experimentId + ". It is not a manual activation experiment");
                        success = false;
                    } else if (!experiment.getState().equals("ExperimentStatePending")) {
                        optimizely.verboseLog(false, "Optimizely Logging", "Could not activate experiment: %s. Expected it to be %s but was %s", experimentId, "ExperimentStatePending", experiment.getState());
                        success = false;
                    } else {
                        // The experiment is added to the running set and marked as viewed only if
                        // setup succeeded.
                        success = optimizely.data.setupExperiment(experiment);
                        if (success) {
                            optimizely.data.addExperimentToRunningExperiments(experiment);
                            OptimizelyData.markExperimentAsViewedIfNecessary(experiment, optimizely);
                        }
                    }
                }
            }
        }
        return success;
    }

    /** addOptimizelyEventListener
     *
     * Adds a listener for Optimizely events
     * **/
    public static void addOptimizelyEventListener(@NonNull OptimizelyEventListener listener) {
        sharedInstance().integrationEventsDispatcher.addListener(listener);
    }

    @NonNull
    public static LiveVariable<Boolean> booleanForKey(@NonNull String variableKey, @NonNull Boolean defaultValue) {
        return booleanForKey(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Boolean> booleanForKey(@NonNull String variableKey,
                                                      @NonNull Boolean defaultValue,
                                                      @Nullable LiveVariable.Callback<Boolean> delegate) {
        return sharedInstance().getOptimizelyVariables().booleanForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<Boolean> booleanVariable(@NonNull String variableKey, @NonNull Boolean defaultValue) {
        return booleanVariable(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Boolean> booleanVariable(@NonNull String variableKey,
                                                        @NonNull Boolean defaultValue,
                                                        @Nullable LiveVariable.Callback<Boolean> delegate) {
        return sharedInstance().variables.booleanForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static OptimizelyCodeBlocks.OptimizelyCodeBlockBuilder codeBlock(@NonNull String name) {
        return sharedInstance().getOptimizelyCodeBlocks().blockBuilder(name);
    }

    public static OptimizelyCodeBlock codeBlockWithBranchNames(@NonNull String name, @NonNull String... branchNames) {
        return sharedInstance().getOptimizelyCodeBlocks().makeCodeBlock(name, branchNames);
    }

    @NonNull
    public static LiveVariable<Integer> colorForKey(@NonNull String variableKey, int defaultValue) {
        return colorForKey(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Integer> colorForKey(@NonNull String variableKey,
                                                    int defaultValue,
                                                    @Nullable LiveVariable.Callback<Integer> delegate) {
        return sharedInstance().variables.colorForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<Integer> colorVariable(@NonNull String variableKey, int defaultValue) {
        return colorVariable(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Integer> colorVariable(@NonNull String variableKey,
                                                      int defaultValue,
                                                      @Nullable LiveVariable.Callback<Integer> delegate) {
        return sharedInstance().variables.colorForKey(variableKey, defaultValue, delegate);
    }

    /** Disables the kill switch which allows Optimizely to be disabled via the server on start up
     *
     * This is NOT a feature flag. Don't use this method if you do not know what you're doing.
     *
     * **/
    public static void disableKillSwitch() {
        Optimizely instance = sharedInstance();
        instance.disableKillSwitch = true;
    }

    /** enableEditor
     *
     * Sets Optimizely to run in edit mode if it has not been started yet.
     *
     * **/
    public static void enableEditor() {
        // Ignored once start has been called.
        if (sharedInstance().startState == OptimizelyStartState.NOT_STARTED) {
            sharedInstance().runningMode = OptimizelyRunningMode.EDIT;
        }
    }

    /** enablePreview
     *
     * Sets Optimizely to run in preview mode with the floating button shown.
     *
     * Only works if Optimizely has not been started or has been stopped.
     *
     * **/
    public static void enablePreview() {
        enablePreview(true);
    }

    /** enablePreview
     *
     * Sets Optimizely to run in preview mode.
     *
     * Only works if Optimizely has not been started or has been stopped.
     *
     * @param showFloatingButton whether the editor should show the floating button
     * **/
    public static void enablePreview(boolean showFloatingButton) {
        // Only NOT_STARTED or STOPPED; otherwise the mode is unchanged.
        if (Optimizely.getStartState() == OptimizelyStartState.NOT_STARTED || Optimizely.getStartState() == OptimizelyStartState.STOPPED) {
            sharedInstance().setRunningMode(OptimizelyRunningMode.PREVIEW);
            sharedInstance().setShowFloatingButton(showFloatingButton);
        }
    }

    /** fetchNewDataFile
     *
     * Fetch a new datafile from the CDN synchronously
     * **/
    public static void fetchNewDataFile() {
        sharedInstance().fetchNewDataFile(false);
    }

    /** fetchNewDataFileAsync
     *
     * Fetch a new datafile from the CDN asynchronously
     * **/
    public static void fetchNewDataFileAsync() {
        sharedInstance().fetchNewDataFile(true);
    }

    /** floatForKey
     *
     * @param variableKey The key of the variable
     * @param defaultValue The default value of the variable
     *
     * @return The live variable
     */
    @NonNull
    public static LiveVariable<Float> floatForKey(@NonNull String variableKey, float defaultValue) {
        return floatForKey(variableKey, defaultValue, null);
    }

    /** floatForKey
     *
     * @param variableKey The key of the variable
     * @param defaultValue The default value of the variable
     * @param delegate A variable callback delegate for receiving callbacks
     *
     * @return The live variable
     */
    @NonNull
    public static LiveVariable<Float> floatForKey(@NonNull String variableKey,
                                                  float defaultValue,
                                                  @Nullable LiveVariable.Callback<Float> delegate) {
        return sharedInstance().variables.floatForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<Float> floatVariable(@NonNull String variableKey, float defaultValue) {
        return floatForKey(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Float> floatVariable(@NonNull String variableKey,
                                                    float defaultValue,
                                                    @Nullable LiveVariable.Callback<Float> delegate) {
        return floatForKey(variableKey, defaultValue, delegate);
    }

    /** forceVariation
     * Forces the user into a particular variation of an experiment.
     *
     * Only works in normal or preview mode, and only before Optimizely is started or while it is restarting.
     *
     * @param experimentId of the experiment which you wish to force the user into a variation for
     * @param variationId of the variation which you wish to force the user into seeing.
     * */
    public static void forceVariation(String experimentId, String variationId) {
        // Only NORMAL or PREVIEW mode, and only before start or during a restart. Otherwise the
        // call is ignored.
        if ((Optimizely.sharedInstance().runningMode == OptimizelyRunningMode.NORMAL || Optimizely.sharedInstance().runningMode == OptimizelyRunningMode.PREVIEW) &&
                (sharedInstance().startState == OptimizelyStartState.NOT_STARTED || sharedInstance().startState == OptimizelyStartState.RESTARTING)) {
            sharedInstance().data.forceVariationForExperiment(experimentId, variationId);
        }
    }

    @NonNull
    public static Map<String , String> getActiveExperiments() {
        Map<String, String> resultMap = new HashMap<>();

        OptimizelyData data = Optimizely.sharedInstance().getOptimizelyData();
        if (null == data) {
            return resultMap;
        }

        // Every experiment in the data map is included, keyed by experiment id.
        Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
        for (String experimentId : experiments.keySet()) {
            OptimizelyExperiment experiment = experiments.get(experimentId);
            String variationId = experiment.getActiveVariation().getVariationId();
            resultMap.put(experimentId, variationId);
        }

        return resultMap;
    }

    /** getAllExperiments
     * Returns the experiment data of all experiments */
    @NonNull
    public static Map<String, OptimizelyExperimentData> getAllExperiments() {
        Map<String, OptimizelyExperimentData> result = new HashMap<>();

        OptimizelyData data = Optimizely.sharedInstance().getOptimizelyData();
        if (null == data) {
            return result;
        }

        Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();


        for (String experimentId : experiments.keySet()) {
            OptimizelyExperiment experiment = experiments.get(experimentId);
            if (experiment != null) {
                OptimizelyExperimentData experimentData = IntegrationEventsDispatcher.getStateForExperiment(data, experiment);
                result.put(experimentId, experimentData);
            }
        }
        return result;
    }

    /** getAppInForeground
     *
     * Returns whether the app is currently in the foreground
     * **/
    public static boolean getAppInForeground() {
        return  sharedInstance().appInForeground;
    }

    /** getAttributes
     *
     * @return An array of attributes that you can use for targeting in the Optimizely dashboard
     * **/
    @NonNull
    public static ArrayList<OptimizelyAttribute> getAttributes() {
        Optimizely sharedInstance = Optimizely.sharedInstance();
        Context currentContext = sharedInstance.getCurrentContext();
        // Empty until a context is set, normally by start.
        if (currentContext == null) {
            return new ArrayList<>();
        }
        return sharedInstance.getOptimizelyAttributesManager(currentContext).getAttributes();
    }

    /** getAudiences
     *
     * Gets the audiences resource from the data file
     */
    @NonNull
    public static JSONArray getAudiences() {
        JSONArray result = new JSONArray();
        // The field is read directly instead of through sharedInstance(), so calling this before
        // start does not create the instance. Audiences are returned only once STARTED.
        if (sharedInstance != null && sharedInstance.startState == OptimizelyStartState.STARTED) {
            Map<String, Map<String, Object>> allAudiences = sharedInstance.getOptimizelyData().getAudiences();
            for (Map.Entry<String, Map<String, Object>> entry : allAudiences.entrySet()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("audience_id", entry.getKey());
                    json.put("name", entry.getValue().get("name"));
                    json.put("conditions", entry.getValue().get("conditions"));
                    result.put(json);
                } catch (final JSONException e) {
                    sharedInstance.verboseLog(true, LOG_TAG, "Error putting Object into audience. Error: %e", e.getLocalizedMessage());
                }
            }
        }
        return result;
    }

    /** getDimensions
     *
     * @return An array of dimensions that you can use for targeting in the Optimizely dashboard
     * **/
    @NonNull
    public static ArrayList<OptimizelyDimension> getDimensions() {
        Optimizely sharedInstance = Optimizely.sharedInstance();
        Context currentContext = sharedInstance.getCurrentContext();
        if (currentContext == null) {
            return new ArrayList<>();
        }
        return sharedInstance.getOptimizelyAttributesManager(currentContext).getDimensions();
    }

    /** getExperimentDataById
     *
     * Returns an OptimizelyExperimentData object for a given experimentId
     *
     * @return An OptimizelyExperimentData object
     * */
    @Nullable
    public static OptimizelyExperimentData getExperimentDataById(String experimentId) {
        OptimizelyExperimentData ret = null;

        // The field is read directly, so an uncreated or not yet STARTED instance yields null.
        if (sharedInstance != null && sharedInstance.startState == OptimizelyStartState.STARTED) {
            OptimizelyExperiment experiment = sharedInstance.getOptimizelyData().getExperimentsById().get(experimentId);
            if (experiment != null) {
                ret = IntegrationEventsDispatcher.getStateForExperiment(sharedInstance.getOptimizelyData(), experiment);
            }
        }

        return ret;
    }

    /** getOptimizelyEndUserId
     *
     * Returns an UUID which is used to target a particular end user to a variation
     *
     * **/
    @NonNull
    public static String getOptimizelyEndUserId(@NonNull Context context) {
        return sharedInstance().getRandomUserId(context);
    }

    public static OptimizelyRunningMode getRunningMode() {
        return sharedInstance().runningMode;
    }

    /** getStartState
     *
     * Returns the enum describing the current state Optimizely is in.
     *
     * **/
    @NonNull
    public static OptimizelyStartState getStartState() {
        return sharedInstance().startState;
    }

    /** getUniversalUserId
     *
     * Will return a universal user id if set using setUniversalUserId
     */
    @Nullable
    public static String getUniversalUserId(@NonNull Context context) {
        return sharedInstance().getPPID(context);
    }

    /** getUserId
     * The userId represents a unique identifier for the user of the App.
     *
     * If a user id has been set using setUserId or setUniversalUserId, that value is returned.
     * Otherwise the locally stored random user id is returned, which is generated if it does not exist yet.
     *
     * @param context an application context
     *
     * @return userId
     */
    @NonNull
    public static String getUserId(@NonNull Context context) {
        return sharedInstance().instanceGetUserId(context);
    }

    /** getValueForAttributeApiName
     * Get the value for an attribute within the attributes system.
     *
     * @param attributeApiName The API name of the attribute
     *
     * @return Value for attribute API name
     */
    @Nullable
    public static String getValueForAttributeApiName(@NonNull String attributeApiName) {
        Optimizely sharedInstance = Optimizely.sharedInstance();
        Context currentContext = sharedInstance.getCurrentContext();
        if (currentContext == null) {
            // The error is logged only when not STARTED. Null is returned either way when there is
            // no context.
            if (getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.getValueForAttributeApiName(String, String) can only be used after starting Optimizely. To get a value before starting Optimizely, use Optimizely.getValueForAttributeApiName(String, String, Context).");
            }
            return null;
        }
        return sharedInstance.getOptimizelyAttributesManager(currentContext).getValueForAttributeApiName(attributeApiName);
    }

    /** getValueForAttributeApiName
     * Get the value for an attribute within the attributes system.
     *
     * @param attributeApiName The API name of the attribute
     * @param context          An instance of a context
     *
     * @return Value for attribute API name
     */
    @Nullable
    public static String getValueForAttributeApiName(@NonNull String attributeApiName, @NonNull Context context) {
        return sharedInstance()
                .getOptimizelyAttributesManager(context)
                .getValueForAttributeApiName(attributeApiName, context);
    }

    /** getValueForAttributeId
     * Get the value for an attribute within the attributes system.
     *
     * @param attributeId The attribute ID number
     *
     * @return Value for attribute ID
     */
    @Nullable
    public static String getValueForAttributeId(@NonNull String attributeId) {
        Optimizely sharedInstance = Optimizely.sharedInstance();
        Context currentContext = sharedInstance.getCurrentContext();
        if (currentContext == null) {
            if (getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.getValueForAttributeId(String, String) can only be used after starting Optimizely. To get a value before starting Optimizely, use Optimizely.getValueForAttributeId(String, String, Context).");
            }
            return null;
        }
        return sharedInstance.getOptimizelyAttributesManager(currentContext).getValueForAttributeId(attributeId);
    }

    /** getValueForAttributeId
     * Get the value for an attribute within the attributes system.
     *
     * @param attributeId The attribute ID number
     * @param context     An instance of a context
     *
     * @return Value for attribute ID
     */
    @Nullable
    public static String getValueForAttributeId(@NonNull String attributeId, @NonNull Context context) {
        return sharedInstance()
                .getOptimizelyAttributesManager(context)
                .getValueForAttributeId(attributeId, context);
    }

    /** getVisitedExperiments
     * Returns a map of OptimizelyExperimentData objects for each visited experiment that is not disabled
     * */
    @NonNull
    public static Map<String , OptimizelyExperimentData> getVisitedExperiments() {
        Map<String, OptimizelyExperimentData> resultMap = new HashMap<>();

        OptimizelyData data = Optimizely.sharedInstance().getOptimizelyData();
        if (null == data) {
            return resultMap;
        }

        Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
        for (String experimentId : experiments.keySet()) {
            OptimizelyExperiment experiment = experiments.get(experimentId);
            if (experiment != null) {
                OptimizelyExperimentData experimentData = IntegrationEventsDispatcher.getStateForExperiment(data, experiment);
                // Only experiments visited at least once and not in the disabled state are
                // included.
                if (experimentData.visitedEver && !experimentData.state.equals("optimizelyExperimentDataStateDisabled")) {
                    resultMap.put(experimentId, experimentData);
                }
            }
        }

        return resultMap;
    }

    @NonNull
    public static LiveVariable<Integer> integerForKey(@NonNull String variableKey, int defaultValue) {
        return integerForKey(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Integer> integerForKey(@NonNull String variableKey,
                                                      int defaultValue,
                                                      @Nullable LiveVariable.Callback<Integer> delegate) {
        return sharedInstance().getOptimizelyVariables().integerForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<Integer> integerVariable(@NonNull String variableKey, int defaultValue) {
        return integerVariable(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Integer> integerVariable(@NonNull String variableKey,
                                                        int defaultValue,
                                                        @Nullable LiveVariable.Callback<Integer> delegate) {
        return sharedInstance().variables.integerForKey(variableKey, defaultValue, delegate);
    }

    private boolean isAndroidSDKSupported() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= MINIMUM_ANDROID_API_REQUIRED) {
                return true;
            }
        }
        catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * The result is computed once and cached. Passing false to Class.forName checks for the class
     * without running its static initializers.
     */
    static boolean isRoboUnitTest() {
        if (checkedForRobo) {
            return isRoboTest;
        }

        try {
            Class.forName("org.robolectric.Robolectric", false, ClassLoader.getSystemClassLoader());
            isRoboTest = true;
        } catch (ClassNotFoundException e) {
            isRoboTest = false;
        }
        checkedForRobo = true;

        return isRoboTest;
    }

    /** isUserInAudience
     *
     * Returns a boolean indicating if the user is targeted by this audience
     **/
    public static boolean isUserInAudience(@NonNull String audienceId) {
        Map<String, Map<String, Object>> audiencesConditions = sharedInstance().getOptimizelyData().getAudiences();
        boolean result = false;
        // Before start there is no audiences manager, and the result is false.
        if (sharedInstance().getAudiencesManager() != null) {
            result = sharedInstance().getAudiencesManager().checkUserForAudience(audienceId, audiencesConditions);
        }
        return result;
    }

    /** launchPreview
     *
     * Launches the preview screen of the editor. Only works once Optimizely is started and the editor module is loaded.
     *
     * @param lastActivityIntent a PendingIntent of the activity to return to from the preview screen.
     */
    public static void launchPreview(PendingIntent lastActivityIntent) {
        EditorModule editorModule = sharedInstance().getEditorModule();
        if (editorModule != null && Optimizely.getStartState() == OptimizelyStartState.STARTED) {
            editorModule.launchPreviewActivity(lastActivityIntent);
        }
    }

    private static void logDebug(String message) {
        Log.d(LOG_TAG, message);

        if (isRoboUnitTest()) {
            logger.log(Level.INFO, message);
        }
    }

    private static void logError(String message) {
        Log.e(LOG_TAG, message);

        if (isRoboUnitTest()) {
            logger.log(Level.SEVERE, message);
        }
    }

    private void logPrompt() {
        verboseLog(true, LOG_TAG, "Set verboseLogging(true) to see debug output");
    }

    @NonNull
    public static LiveVariable<Point> pointForKey(@NonNull String variableKey, @NonNull Point defaultValue) {
        return pointForKey(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Point> pointForKey(@NonNull String variableKey,
                                                  @NonNull Point defaultValue,
                                                  @Nullable LiveVariable.Callback<Point> delegate) {
        return sharedInstance().variables.pointForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<Point> pointVariable(@NonNull String variableKey, @Nullable Point defaultValue) {
        return pointVariable(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Point> pointVariable(@NonNull String variableKey,
                                                    @NonNull Point defaultValue,
                                                    @Nullable LiveVariable.Callback<Point> delegate) {
        return sharedInstance().variables.pointForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<Rect> rectForKey(@NonNull String variableKey, @NonNull Rect defaultValue) {
        return rectForKey(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Rect> rectForKey(@NonNull String variableKey,
                                                @NonNull Rect defaultValue,
                                                @Nullable LiveVariable.Callback<Rect> delegate) {
        return sharedInstance().variables.rectForKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<Rect> rectVariable(@NonNull String variableKey, @NonNull Rect defaultValue) {
        return rectVariable(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Rect> rectVariable(@NonNull String variableKey,
                                                  @NonNull Rect defaultValue,
                                                  @Nullable LiveVariable.Callback<Rect> delegate) {
        return sharedInstance().variables.rectForKey(variableKey, defaultValue, delegate);
    }

    /** refreshExperimentData
     *
     * Same as refreshExperiments.
     *
     * @see Optimizely#refreshExperiments()
     *
     * **/
    public static void refreshExperimentData() {
        refreshExperiments();
    }

    /** refreshExperiments
     *
     * Reloads the experiment data.
     *
     * **/
    public static void refreshExperiments() {
        Optimizely optimizely = Optimizely.sharedInstance();
        if (optimizely.data != null) {
            optimizely.data.reloadData();
        }
    }

    /** Registers the given classes with the Optimizely class loader.
     *
     * @param classes The classes of the third party libraries to register.
     */
    public static void registerClassWithOptlyFields(Class... classes) {
        OptimizelyClassLoaderTask.registerClassWithOptlyFields(classes);
    }

    /** registerPlugin
     *
     * Sends the given OptimizelyPlugin instance to the registry for registration.
     *
     * **/
    public static void registerPlugin(@Nullable OptimizelyPlugin plugin) {
        if (plugin != null ) {
            // The second argument is true while the SDK is not active.
            sharedInstance().getPluginRegistry().registerPlugin(plugin, !sharedInstance().isActive());
        }
    }

    /** removeOptimizelyEventListener
     *
     * Removes a listener for Optimizely events
     * **/
    public static void removeOptimizelyEventListener(@NonNull OptimizelyEventListener listener) {
        sharedInstance().integrationEventsDispatcher.removeListener(listener);
    }

    /** resetUserBucketing
     *
     * Clears the stored data, the data file and the user id. Must be called before Optimizely is started.
     *
     * @param context the context to reset user bucketing
     * **/
    public static void resetUserBucketing(@NonNull Context context) {
        // Allowed only before start. The context is set just for the duration of the reset and
        // cleared again afterwards.
        if (getStartState() == OptimizelyStartState.NOT_STARTED) {
            Optimizely optimizely = sharedInstance();
            // The context is assigned for the duration of the reset.
            optimizely.context = context;
            OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
            // clearAll runs before the user id key is removed. Both act on the storage obtained
            // for this context.
            storage.clearAll();
            optimizely.getOptimizelyData().removeDataFile();
            optimizely.userId = null;
            storage.remove(kOptimizelyDefaultsUserIdKey);
            optimizely.context = null;
        } else {
            Optimizely optimizely = sharedInstance();
            optimizely.verboseLog(true, LOG_TAG, "Optimizely.resetUserBucketing() needs to be called before Optimizely.startOptimizelyWithAPIToken(...)");
        }
    }

    /**
     * Gets the current SDK version.
     * @return Returns the current version of the SDK.
     */
    public static String sdkVersion() {
        return Build.sdkVersion();
    }

    /** sendEvents
     * Will ignore automatic event sending and send events immediately.
     */
    public static void sendEvents() {
        Optimizely optimizely = Optimizely.sharedInstance();
        Context context = optimizely.getCurrentContext();
        // Returns without flushing until a context has been set, normally by start or
        // resetUserBucketing.
        if (context == null) {
            return;
        }
        context.startService(OptlyIoService.getFlushTsEventsIntent(context));
        context.startService(OptlyIoService.getFlushLogsIntent(context));

        // Events are flushed only in NORMAL mode and only once the events manager exists. Time
        // series events and logs above are flushed whatever the mode.
        if (Optimizely.getRunningMode() == OptimizelyRunningMode.NORMAL && optimizely.eventsManager != null) {
            // In preview/edit mode, events aren't sent.
            context.startService(OptlyIoService.getFlushEventsIntent(context));
        }
    }

    /** setAppInForeground
     *
     * Sets whether the app is in the foreground. Restarts the data file download timer when the app enters the foreground.
     **/
    public static void setAppInForeground(boolean flag) {
        Optimizely optimizely = sharedInstance();
        // The timer is restarted only on a false-to-true transition, so repeated true calls do not
        // queue extra downloads.
        if (!optimizely.appInForeground && flag) {
            // app just entered the foreground, restart timer
            optimizely.startNetworkTimer();
        }
        optimizely.appInForeground = flag;
    }

    /** setAutomaticEventSending
     *
     * When set to true or not set, events are flushed automatically
     **/
    public static void setAutomaticEventSending(boolean flag) {
        sharedInstance().automaticEventSending = flag;
    }

    /** setCustomTag
     *
     * Sets a 'customTag' on the Optimizely data
     * @param label The name of the tag
     * @param value The value of the tag
     * **/
    public static void setCustomTag(@NonNull String label, @Nullable String value) {
        Optimizely optimizely = sharedInstance();
        if (optimizely.data != null) {
            optimizely.data.setCustomTag(label, value);
        }
    }

    /**
     * Set the frequency to download the data file in the background.
     *
     * @param dataFileDownloadInterval The interval in milliseconds, for example 2 minute = 2 * 60 * 1000. set to 0 will never download the data file again in this app's lifecycle resumption.
     */
    public static void setDataFileDownloadInterval(long dataFileDownloadInterval) {
        // The value is in milliseconds; for example, 2 * 60 * 1000 = 120000, the default. It takes
        // effect when the timer is next scheduled.
        sharedInstance().dataFileDownloadInterval = dataFileDownloadInterval;
    }

    /** setDumpNetworkCalls
     *
     * Adds a logging interceptor to the network calls
     * **/
    public static void setDumpNetworkCalls(boolean dumpNetworkCalls) {
        Optimizely optimizely = sharedInstance();

        // Passing false does not remove an interceptor that was already set.
        if (dumpNetworkCalls) {
            optimizely.networkDebugger = new LoggingInterceptor();
        }
    }

    /** setEditGestureEnabled
     *
     * Enables or disables the edit gesture
     *
     * Defaults to false.
     */
    public static void setEditGestureEnabled(boolean flag) {
        Optimizely optimizely = sharedInstance();
        optimizely.editGestureEnabled = flag;
    }

    /** setEnableUncaughtExceptionHandler
     *
     * Enable or disables the uncaught exception handler at runtime BEFORE startOptimizely is called.
     *
     * Default is TRUE.
     */
    public static void setEnableUncaughtExceptionHandler(boolean enableUncaughtExceptionHandler) {
        Optimizely.enableUncaughtExceptionHandler = enableUncaughtExceptionHandler;
    }

    /** setEventRecordingEnabled
     *
     * Enables or disables event recording
     *
     * Defaults to true
     *
     * **/
    public static void setEventRecordingEnabled(boolean enabled) {
        sharedInstance().eventRecordingEnabled = enabled;
    }

    /** setHttpClient
     *
     * Sets the OkHttpClient used by the SDK
     **/
    public static void setHttpClient(@Nullable OkHttpClient httpClient) {
        // Null is ignored. The client is picked up by components initialized after this call, so
        // it should be set before start.
        if (httpClient != null) {
            sharedInstance().httpClient = httpClient;
        }
    }

    /** setNetworkTimeout
     *
     * Sets the timeout of requests made to the remote server, defaults to 2000ms
     **/
    public static void setNetworkTimeout(int networkTimeout) {
        sharedInstance().networkTimeout = networkTimeout;
    }

    /** setOptimizelyId
     *
     * Set an identifier for a view in the view hierarchy
     * **/
    public static void setOptimizelyId(@NonNull String identifier, View view) {
        ViewModule module = sharedInstance().viewModule;
        if (module != null) {
            module.setOptimizelyId(identifier, view);
        }
    }

    /**
     * Both the in-memory user id and the stored PPID are replaced. Null removes the stored value,
     * so the next lookup falls back to the random id.
     */
    private void setPPID(@NonNull Context context, @Nullable String newUserId) {
        if (context == null) {
            verboseLog(true, "PPID", "Context can't be null.");
            return;
        }
        userId = newUserId;
        OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
        if (newUserId == null) {
            storage.remove(kOptimizelyPPIDKey);
        } else {
            storage.putString(kOptimizelyPPIDKey, newUserId);
        }
    }

    /** setUniversalUserId
     *
     * functionally equivalent to Optimizely.setUserId, except this is a more contextual name to the use case.
     * @param newUserId This value acts as a Persistent Profile ID.
     * @param context This is the Context to get the storage from.
     */
    public static void setUniversalUserId(@NonNull Context context, @Nullable String newUserId){
        sharedInstance().setPPID(context, newUserId);
    }

    /** setUserId
     *
     * Sets the user id and stores it on the device.
     * @param newUserId The user id, or null to remove it.
     * @param context This is the Context to get the storage from.
     */
    public static void setUserId(@NonNull Context context, @Nullable String newUserId) {
        sharedInstance().setPPID(context, newUserId);
    }

    /** setValueForAttributeApiName
     *
     * Set the value for an attribute within the attributes system.
     * @param value The unique value to assign to the entity.
     * @param attributeApiName The API name of the attribute.
     *
     * @return Whether attempting to set an attribute was successful
     */
    public static boolean setValueForAttributeApiName(@Nullable String attributeApiName, @NonNull String value) {
        Optimizely sharedInstance = Optimizely.sharedInstance();
        Context currentContext = sharedInstance.getCurrentContext();
        if (currentContext == null) {
            if (getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.setValueForAttributeApiName(String, String) can only be used after starting Optimizely. To set a value before starting Optimizely, use Optimizely.setValueForAttributeApiName(String, String, Context).");
            }
            return false;
        }
        return sharedInstance.getOptimizelyAttributesManager(currentContext).setValueForAttributeApiName(attributeApiName, value);
    }

    /** setValueForAttributeApiName
     *
     * Set the value for an attribute within the attributes system.
     * @param value The unique value to assign to the entity.
     * @param attributeApiName The API name of the attribute.
     * @param context An instance of a context
     *
     * @return Whether attempting to set an attribute was successful
     */
    public static boolean setValueForAttributeApiName(@Nullable String attributeApiName,
                                              @NonNull String value,
                                              @NonNull Context context) {
        return sharedInstance()
                .getOptimizelyAttributesManager(context)
                .setValueForAttributeApiName(attributeApiName, value, context);
    }

    /** setValueForAttributeId
     *
     * Set the value for an attribute within the attributes system.
     * @param value The unique value to assign to the entity.
     * @param attributeId The ID of the attribute.
     *
     * @return Whether attempting to set an attribute was successful
     */
    public static boolean setValueForAttributeId(@Nullable String attributeId, @NonNull String value) {
        Optimizely sharedInstance = Optimizely.sharedInstance();
        Context currentContext = sharedInstance.getCurrentContext();
        if (currentContext == null) {
            if (getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.setValueForAttributeId(String, String) can only be used after starting Optimizely. To set a value before starting Optimizely, use Optimizely.setValueForAttributeId(String, String, Context).");
            }
            return false;
        }
        return sharedInstance.getOptimizelyAttributesManager(currentContext).setValueForAttributeId(attributeId, value);
    }

    /** setValueForAttributeId
     *
     * Set the value for an attribute within the attributes system.
     * @param value       The unique value to assign to the entity.
     * @param attributeId The ID of the attribute.
     * @param context     An instance of a context
     *
     * @return Whether attempting to set an attribute was successful
     */
    public static boolean setValueForAttributeId(@Nullable String attributeId,
                                                 @NonNull String value,
                                                 @NonNull Context context) {
        return sharedInstance()
                .getOptimizelyAttributesManager(context)
                .setValueForAttributeId(attributeId, value, context);
    }

    /** setVerboseLogging
     *
     * Enables debug output of the SDK in the log.
     *
     * Defaults to false.
     * **/
    public static void setVerboseLogging(boolean verboseLogging) {
        Optimizely optimizely = sharedInstance();
        optimizely.verboseLogging = verboseLogging;
    }

    /** setVisualExperimentsEnabled
     *
     * Enables or disables visual experiments.
     *
     * Defaults to true.
     *
     * **/
    public static void setVisualExperimentsEnabled(boolean enabled) {
        sharedInstance().visualExperiments = enabled;
    }

    /** setshouldReloadExperimentsOnForegrounding
     *
     * Determines if the SDK will reload experiments upon the app entering the foreground
     *
     * **/
    public static void setshouldReloadExperimentsOnForegrounding(boolean flag) {
        sharedInstance().shouldReloadExperimentsOnForegrounding = flag;
    }

    /**
     * Lazily creates the single instance with the no-argument constructor. Every static entry
     * point goes through here, so calling any of them creates the instance.
     */
    @NonNull
    static synchronized Optimizely sharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }
        sharedInstance = new Optimizely();
        return sharedInstance;
    }

    /**
     * new Handler() binds to the Looper of the calling thread. The first call must therefore come
     * from a thread that has a Looper, and every later post runs on that thread.
     */
    private void startNetworkTimer() {
        if (dataDownloadHandler == null) {
            dataDownloadHandler = new Handler();
        }
        // An interval of 0 or below disables periodic downloads. A STOPPED instance never
        // schedules one.
        if (dataFileDownloadInterval <= 0 || getStartState().equals(OptimizelyStartState.STOPPED)) {
            return;
        }
        dataDownloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Optimizely.getRunningMode() == OptimizelyRunningMode.NORMAL) {
                    verboseLog(false, "Optimizely Network Timer", "Downloading data file from CDN");
                    getOptimizelyData().fetchRemoteDataFile(null, false);

                    // The download is rescheduled only while the app is flagged as in the
                    // foreground and the mode is NORMAL. Otherwise the chain ends until
                    // setAppInForeground(true) starts it again.
                    if (Optimizely.getAppInForeground()) {
                        // All pending posts are removed before re-posting, so at most one download
                        // is left queued on this handler.
                        dataDownloadHandler.removeCallbacksAndMessages(null);
                        dataDownloadHandler.postDelayed(this, dataFileDownloadInterval);
                    }
                }
            }
        }, dataFileDownloadInterval);
    }

    /**
     * Initializes the SDK with the application context and starts downloading the data file.
     **/
    public static void startOptimizely(@NonNull String apiToken, @NonNull Application application) {
        sharedInstance().startOptimizelyInstance(apiToken, application, true);
    }

    /**
     * Adds the listener if given, then initializes the SDK with an application context and starts
     * downloading the data file asynchronously.
     *
     * **/
    public static void startOptimizelyAsync(@NonNull String apiToken,
                                            @NonNull Application application,
                                            OptimizelyEventListener listener) {
        // The listener is added before start, so it receives start events sent during the call,
        // such as the kill switch failure.
        if (listener != null) {
            addOptimizelyEventListener(listener);
        }
        sharedInstance().startOptimizelyInstance(apiToken, application, false);
    }

    /**
     * Initializes the SDK with the application context and starts downloading the data file.
     **/
    public static void startOptimizelyWithAPIToken(@NonNull String apiToken, @NonNull Application application) {
        sharedInstance().startOptimizelyInstance(apiToken, application, true);
    }

    /**
     * Initializes the SDK with an application context, starts downloading the data file and adds the listener.
     *
     * **/
    public static void startOptimizelyWithAPIToken(@NonNull String apiToken,
                                                   @NonNull Application application,
                                                   @Nullable OptimizelyEventListener listener) {
        addOptimizelyEventListener(listener);
        sharedInstance().startOptimizelyInstance(apiToken, application, true);
    }

    @NonNull
    public static LiveVariable<String> stringForKey(@NonNull String variableKey, @NonNull String defaultValue) {
        return stringForKey(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<String> stringForKey(@NonNull String variableKey,
                                                    @NonNull String defaultValue,
                                                    @Nullable LiveVariable.Callback<String> delegate) {
        return sharedInstance().getOptimizelyVariables().stringKorKey(variableKey, defaultValue, delegate);
    }

    @NonNull
    public static LiveVariable<String> stringVariable(@NonNull String variableKey, @NonNull String defaultValue) {
        return stringVariable(variableKey, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<String> stringVariable(@NonNull String variableKey,
                                                      @NonNull String defaultValue,
                                                      @Nullable LiveVariable.Callback<String> delegate) {
        return sharedInstance().variables.stringKorKey(variableKey, defaultValue, delegate);
    }

    /** trackEvent
     * Tracks a custom conversion event.
     *
     * @param eventDescription - the description associated with the conversion event
     *
     * In edit mode the event is also sent to the editor.
     *
     * */
    public static void trackEvent(@Nullable String eventDescription) {
        if (eventDescription == null) {
            return;
        }

        Optimizely optimizely = Optimizely.sharedInstance();
        // The editor is notified even when the SDK is not active. Tracking below still requires an
        // active state.
        if (optimizely.isEditorEnabled() && optimizely.editorModule != null) {
            JsonObject event = new JsonObject();
            event.addProperty("action", "trackEvent");
            event.addProperty("description", eventDescription);
            optimizely.editorModule.sendObjectImmediate(event);
        }

        if (optimizely.isActive() && optimizely.eventsManager != null) {
            OptimizelyEventsManager em = optimizely.getOptimizelyEventsManager();

            Intent ioIntent = em.buildCustomEventIntent(eventDescription,
                    em.goalsData(eventDescription, OptimizelyEventsManager.OptimizelyEventType.CUSTOM_EVENT));
            if (ioIntent != null) {
                sharedInstance().getCurrentContext().startService(ioIntent);
            }
            // Outside app store builds the event is flushed right away. App store builds wait for
            // the scheduled flush.
            if (ioIntent != null && !OptimizelyUtils.isAppStoreApp(optimizely.getCurrentContext())) {
                sendEvents();
            }
        } else {
            optimizely.verboseLog(true, LOG_TAG, "Warning! Optimizely.trackEvent called before" +
                    "Optimizely.startOptimizely. This event will not be tracked.");

        }
    }

    /** trackRevenue
     *
     * @param revenue - the revenue amount associated with the conversion event
     *
     * Same as trackRevenueWithDescription without a description.
     *
     * */
    @Deprecated
    public static void trackRevenue(int revenue) {
        // Same as trackRevenueWithDescription with a null description.
        trackRevenueWithDescription(revenue, null);
    }

    /** trackRevenueWithDescription
     *
     * @param revInCents - the revenue amount in cents associated with the conversion event
     * @param description - the description associated with the conversion event
     *
     * */
    public static void trackRevenueWithDescription(int revInCents, String description) {
        Optimizely optimizely = Optimizely.sharedInstance();
        if (optimizely.isActive() && optimizely.eventsManager != null) {
            OptimizelyEventsManager em = optimizely.getOptimizelyEventsManager();

            Intent ioIntent = em.buildRevenueEventIntent(revInCents, description);
            if (ioIntent != null) {
                optimizely.getCurrentContext().startService(ioIntent);
            }
            if (ioIntent != null && !OptimizelyUtils.isAppStoreApp(optimizely.getCurrentContext())) {
                sendEvents();
            }
        } else {
            optimizely.verboseLog(true, LOG_TAG, "Warning! Optimizely.trackRevenue called before" +
                    "Optimizely.startOptimizely. This event will not be tracked.");
        }
    }

    /** trackViewGoal
     *
     * Tracks a view goal through the view module. Only works once Optimizely is started.
     *
     * @param goalName The name of the view goal.
     */
    public static void trackViewGoal(@Nullable String goalName) {
        final Optimizely optimizely = Optimizely.sharedInstance();
        // STARTED is required. A STARTING SDK does not track view goals.
        if (!Optimizely.getStartState().equals(OptimizelyStartState.STARTED)) {
            optimizely.verboseLog(false, LOG_TAG, "Trying to track view goal before starting optimizely.");
            return;
        }

        ViewModule viewModule = optimizely.getViewModule();
        if (viewModule != null) {
            viewModule.trackViewGoal(goalName);
        } else {
            optimizely.verboseLog(false, LOG_TAG, "Are you using selective modules? Tried to track View goal without editor and view modules included.");
        }
    }

    /**
     * Exactly two components are required. "abc" and "a~b~c" are rejected, and so is "abc~",
     * because String.split drops trailing empty strings and yields only ["abc"].
     */
    private boolean validateOptimizelyInstall(@NonNull String[] tokenComponents) {
        if (tokenComponents.length != 2) {
            verboseLog(LOG_TAG, "Invalid Optimizely API Token");
            return false;
        }

        return true;
    }

    /** whitelistPlugin
     *
     * Enables the given OptimizelyPlugin in the registry with the given parameters.
     *
     * **/
    public static void whitelistPlugin(@Nullable OptimizelyPlugin plugin,
                                       @Nullable JSONObject params) {
        if (plugin != null) {
            sharedInstance().getPluginRegistry().enablePlugin(plugin.getPluginId(), params);
        }
    }

    /**
     * This is called from the data file download callbacks. It decides whether a start that is
     * STARTING becomes STARTED, stays put, or stops.
     */
    void continueStart(boolean didSuccessfullyLoadData) {
        // Cleared first, so that no further data loading is requested whichever outcome follows.
        getOptimizelyData().setShouldLoadData(false);

        if (didSuccessfullyLoadData) {
            if (!getOptimizelyData().hasRunnableExperimentsOrPlugins()) {
                //Indicate on the graph, but don't proceed to start
                if (runningMode == OptimizelyRunningMode.NORMAL) {
                    Intent intent = getOptimizelyTimeSeriesEventManager().buildTsEventIntent(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.NO_RUNNING_EXP);
                    if (intent != null) {
                        context.startService(intent);
                    }
                }

                verboseLog(LOG_TAG, "Optimizely is not starting because there are no running experiments.");
                // The start state is left as it was, normally STARTING. isActive() therefore stays
                // true even though the SDK did not finish starting.
                integrationEventsDispatcher.sendOptimizelyFailedToStart("Optimizely is not starting because there are no running experiments.");

                if (!verboseLogging) {
                    logPrompt();
                }
            }
            //Everything is fine, start
            else {
                // Change internal working state after initialization is done.
                startState = OptimizelyStartState.STARTED;

                verboseLog(LOG_TAG, "Optimizely SDK version " + Build.sdkVersion() + " started");
                verboseLog(LOG_TAG, String.format("Running in %s mode.", runningMode));

                if (!verboseLogging) {
                    verboseLog(LOG_TAG, "Set verboseLogging(true) to see debug output");
                }

                // Will indicate on the graph that we started successfully
                if (runningMode == OptimizelyRunningMode.NORMAL) {
                    Intent intent = getOptimizelyTimeSeriesEventManager().buildTsEventIntent(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.START_SUCCESS);
                    if (intent != null) {
                        context.startService(intent);
                    }
                }
                integrationEventsDispatcher.sendOptimizelyStarted();

                // Load plugin configs and start plugins
                getPluginRegistry().loadPluginConfigs();
                getPluginRegistry().startDelayedPlugins();
            }
        }

        //Failed to load a valid data file
        else {
            //Indicate on the graph, but don't proceed to start
            if (runningMode == OptimizelyRunningMode.NORMAL) {
                Intent intent = getOptimizelyTimeSeriesEventManager().buildTsEventIntent(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.START_FAILED);
                if (intent != null) {
                    context.startService(intent);
                }
            }

            verboseLog(true, LOG_TAG, "Optimizely failed to start because it could not download the data file.");
            integrationEventsDispatcher.sendOptimizelyFailedToStart("Optimizely failed to start because it could not download the data file.");

            if (!verboseLogging) {
                logPrompt();
            }

            //Attempt to get another data file
            getOptimizelyData().fetchRemoteDataFile(null, false);

            stopOptimizely();
        }
    }

    /** dispatchEvents
     *
     * Flushes the stored events and logs when automatic event sending is enabled
     *
     * **/
    public void dispatchEvents() {
        // Nothing is flushed when automatic sending is off or the SDK is STOPPED. Time series
        // events and logs are flushed in every mode.
        if (automaticEventSending && !getStartState().equals(OptimizelyStartState.STOPPED)) {

            Context context = getCurrentContext();
            context.startService(OptlyIoService.getFlushTsEventsIntent(context));
            context.startService(OptlyIoService.getFlushLogsIntent(context));
            if (getRunningMode() == OptimizelyRunningMode.NORMAL) {
                // In preview/edit mode, events aren't sent.
                context.startService(OptlyIoService.getFlushEventsIntent(context));

                // Experiments are reloaded only while the app is flagged as not in the foreground
                // and reloading on foregrounding is enabled.
                if (!appInForeground && shouldReloadExperimentsOnForegrounding) {
                    refreshExperiments();
                }
            }
        }
    }

    /** errorInComponent
     *
     * Logs an error in a component of the SDK
     *
     * @param shouldLog Passed on to the log manager
     * @param component The name of the component where the error occurred
     * @param category The category of the error
     * @param format The format of the message
     * @param args The parameters that are inserted into the format argument
     * **/
    public void errorInComponent(boolean shouldLog,
                                 @NonNull String component,
                                 @NonNull String category,
                                 @NonNull String format,
                                 @NonNull Object... args) {

        // The message is formatted here with args, and formatted again by verboseLog below from
        // the raw format with an "(ERROR) " prefix.
        String logFormat = String.format(format, args);
        String completeMessage = String.format("[%1$s] %2$s", component, logFormat);

        // The log manager and the time series error metric are used only while active. Before
        // start only verbose output is produced.
        if (isActive()) {
            if (logManager != null) {
                Intent ioIntent = logManager.log(category, completeMessage, shouldLog);
                if (ioIntent != null) {
                    context.startService(ioIntent);
                }
            }

            // Will indicate that the SDK encountered an error on the graph
            if (runningMode == OptimizelyRunningMode.NORMAL) {
                Intent intent = tsEventsManager.buildTsEventIntent(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.ERROR_OCCURRED);
                if (intent != null) {
                    context.startService(intent);
                }
            }
        }

        verboseLog(true, component, "(ERROR) " + format, args);
    }

    /** fetchNewDataFile
     *
     * Fetch and install a new data file immediately
     *
     * @param isAsync false means call blocks until new data file is fetched; true means call returns immediately
     * @return a result object that will eventually return whether or not a new data file was fetched successfully
     * **/
    public Result<Void> fetchNewDataFile(boolean isAsync) {
        // A STARTED state is required, otherwise the result resolves false straight away. In the
        // synchronous case the result is resolved true once fetchRemoteDataFile returns.
        Result<Void> responseResult = new Result<>();
        if (!getStartState().equals(OptimizelyStartState.STARTED)) {
            Log.e(LOG_TAG, "Tried to fetch new data file before Optimizely was started.");
            responseResult.resolve(false, null);
        } else {
            Optimizely optimizely = sharedInstance();
            optimizely.getOptimizelyData().fetchRemoteDataFile(responseResult, null, isAsync);

            if (!isAsync) {
                responseResult.resolve(true, null);
            }
        }

        return responseResult;
    }


    @NonNull
    public String getApiToken() {
        // Before start this returns an empty string instead of null.
        if (apiToken == null) {
            verboseLog(true, LOG_TAG, "Tried to access API token while Optimizely was not initialized. Returning dummy token");
            return "";
        }
        return apiToken;
    }

    @Nullable
    public Application getApplication() {
        return application;
    }

    public OptimizelyAudiencesManager getAudiencesManager() {
        return audiencesManager;
    }

    @NonNull
    public Context getCurrentContext() {
        return context;
    }

    @NonNull
    public OptimizelyDataStore getDataStore() {
        return sharedDataStore;
    }

    @NonNull
    public OptimizelyDownloader getDownloader() {
        return cdnDownloader;
    }

    @Nullable
    public EditorModule getEditorModule() {
        return editorModule;
    }

    @NonNull
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @NonNull
    public IntegrationEventsDispatcher getIntegrationEventsDispatcher() {
        return integrationEventsDispatcher;
    }

    @Nullable
    public OptimizelyLogBuffer getLogBuffer() {
        return logBuffer;
    }

    public OptimizelyLogManager getLogManager() {
        return logManager;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    @NonNull
    public OptimizelyAttributesManager getOptimizelyAttributesManager(@NonNull Context context) {
        if (attributesManager == null) {
            OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
            attributesManager = new OptimizelyAttributesManager(this, storage,
                    getOptimizelySegmentsManager());
        }
        return attributesManager;
    }

    @NonNull
    public OptimizelyCodeBlocks getOptimizelyCodeBlocks() {
        return codeBlocks;
    }

    @NonNull
    public OptimizelyData getOptimizelyData() {
        return data;
    }

    @NonNull
    public OptimizelyEventsManager getOptimizelyEventsManager() {
        return eventsManager;
    }

    /**
     * Created lazily. Every attributes manager built by this class shares this single instance.
     */
    @NonNull
    public OptimizelySegmentsManager getOptimizelySegmentsManager() {
        if (segmentsManager == null) {
            segmentsManager = new OptimizelySegmentsManager(this);
        }
        return segmentsManager;
    }

    @NonNull
    public OptimizelyTimeSeriesEventsManager getOptimizelyTimeSeriesEventManager() {
        return tsEventsManager;
    }

    @NonNull
    public OptimizelyVariables getOptimizelyVariables() {
        return variables;
    }

    @Nullable
    public String getPPID(Context context) {
        if (context == null) {
            verboseLog(true, "PPID", "Context can't be null.");
            return null;
        }

        OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
        String result = storage.getString(kOptimizelyPPIDKey, null);
        return result;
    }

    @NonNull
    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    @NonNull
    public String getProjectId() {
        // Before start this returns an empty string instead of null.
        if (projectId == null) {
            verboseLog(true, LOG_TAG, "Tried to access project ID while Optimizely was not initialized. Returning dummy id");
            return "";
        }
        return projectId;
    }

    /**
     * A random UUID is generated only when none is stored, then persisted. Later calls return the
     * same value until resetUserBucketing or a forced bucketing start removes it.
     */
    @Nullable
    public String getRandomUserId(Context context) {
        if (context == null) {
            verboseLog(true, "User ID", "Context can't be null.");
            return null;
        }

        OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
        String result = storage.getString(kOptimizelyDefaultsUserIdKey, null);

        if (result == null) {
            result = UUID.randomUUID().toString();
            storage.putString(kOptimizelyDefaultsUserIdKey, result);
        }

        return result;
    }

    @NonNull
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    @Nullable
    public ViewModule getViewModule() {
        return viewModule;
    }

    /** initializeSubComponentsAndSetDefaults
     *
     * Initializes all the helper objects for the SDK.
     * **/
    void initializeSubComponentsAndSetDefaults() {
        // A client set through setHttpClient before start is kept. Otherwise a default client is
        // built that prefers HTTP/2 and falls back to HTTP/1.1.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)).build();
        }

        // The interceptor is added only here, so setDumpNetworkCalls must run before start. The
        // flag is also persisted under DUMP_NETWORK_KEY.
        if (networkDebugger != null) {
            OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
            storage.putBoolean(DUMP_NETWORK_KEY, true);
            httpClient = httpClient.newBuilder().addInterceptor(networkDebugger).build();
        }

        // Replaces any data store created by the Context constructor. The time series, events and
        // log managers below all share this one store.
        sharedDataStore = new OptimizelyDataStore(this);
        cdnDownloader = new OptimizelyDownloader(this);
        tsEventsManager = new OptimizelyTimeSeriesEventsManager(this, sharedDataStore);
        eventsManager = new OptimizelyEventsManager(this, sharedDataStore);
        logManager = new OptimizelyLogManager(this, sharedDataStore);

        if (editorModule != null) {
            editorModule.initialize(showFloatingButton);
        }
        if (viewModule != null) {
            viewModule.initialize(httpClient);
        }

        OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(getCurrentContext());
        attributesManager = new OptimizelyAttributesManager(this, storage,
                getOptimizelySegmentsManager());
        audiencesManager = new OptimizelyAudiencesManager(this, new DimensionsEvaluatorFactory(this));

        // Read at this point only, so setEnableUncaughtExceptionHandler has effect only when
        // called before start.
        if (enableUncaughtExceptionHandler) {
            OptimizelyUncaughtExceptionHandler.start(this);
        }
    }

    /**
     * Loads the optimizely editor module and waits for the loading to finish.
     */
    @TargetApi(11)
    void injectEditorModule() {
        // This blocks the calling thread until the class loader task finishes. An interrupted or
        // failed load is only logged.
        OptimizelyClassLoaderTask classLoaderTask = new OptimizelyClassLoaderTask(this);
        AsyncTask task = classLoaderTask.loadEditorModule(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());

        try {
            task.get();
        } catch (InterruptedException | ExecutionException e) {
            verboseLog(false, LOG_TAG, "Unable to load editor module");
        }

        // If loading left editorModule null, code blocks, variables and bucketing run without an
        // editor.
        if (editorModule != null) {
            codeBlocks.setEditorModule(editorModule);
            variables.setEditorModule(editorModule);
            bucketing.setEditorModule(editorModule);

            editorModule.start();
        }
    }

    /**
     * Loads the optimizely view module and waits for the loading to finish.
     */
    @TargetApi(11)
    void injectViewModule() {
        OptimizelyClassLoaderTask classLoaderTask = new OptimizelyClassLoaderTask(this);
        AsyncTask task = classLoaderTask.loadViewModule(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());

        try {
            task.get();
        } catch (InterruptedException | ExecutionException e) {
            verboseLog(false, LOG_TAG, "Unable to load view module");
        }

        // If loading left viewModule null, bucketing and data run without a view module.
        if (viewModule != null) {
            bucketing.setViewModule(viewModule);
            data.setViewModule(viewModule);
        }
    }

    /**
     * Lookup order: the in-memory userId, then the stored PPID, then the stored or newly generated
     * random id. Whichever is found is cached in userId for later calls.
     */
    @NonNull
    public String instanceGetUserId(@NonNull Context context) {
        if (context == null) {
            verboseLog(true, "User ID", "Context can't be null.");
            return null;
        }

        String userId = this.userId;
        if (userId != null) {
            return userId;
        }

        userId = this.getPPID(context);
        if (userId == null) {
            userId = this.getRandomUserId(context);
        }

        this.userId = userId;

        return userId;
    }

    /**
     * STARTING, STARTED and RESTARTING count as active.
     */
    public boolean isActive() {
        return startState != OptimizelyStartState.NOT_STARTED && startState != OptimizelyStartState.STOPPED;
    }

    public boolean isEditGestureEnabled() {
        // The edit gesture is always off in app store builds, whatever the flag says.
        return editGestureEnabled && !OptimizelyUtils.isAppStoreApp(getCurrentContext());
    }

    /**
     * Notifies whether optimizely editor is enabled or disabled through the running mode.
     * @return Returns true if the running mode is edit mode.
     */
    @NonNull
    public Boolean isEditorEnabled() {
        return runningMode == OptimizelyRunningMode.EDIT;
    }

    public boolean isEventRecordingEnabled() {
        return eventRecordingEnabled;
    }

    /**
     * Notifies whether optimizely preview is enabled or disabled through the running mode.
     * @return Returns true if the running mode is preview mode.
     */
    @NonNull
    public Boolean isPreviewEnabled() {
        return runningMode == OptimizelyRunningMode.PREVIEW;
    }

    public boolean isRestarting() {
        return isRestarting;
    }

    public boolean isVisualExperimentsEnabled() {
        return visualExperiments;
    }

    /** linkModules
     *
     * Link the two modules together after they're both loaded. (Meaning they are not null)
     */
    void linkModules() {
        // Both modules must be present. If either one failed to load, neither is linked.
        if (editorModule == null || viewModule == null) {
            return;
        }
        viewModule.setEditorModule(editorModule);
        editorModule.setViewModule(viewModule);
    }

    public void setEditorModule(@NonNull EditorModule editorModule) {
        this.editorModule = editorModule;
    }

    public void setOptimizelyData(@NonNull OptimizelyData optimizelyData) {
        this.data = optimizelyData;
    }

    public void setOptimizelyEventsManager(@NonNull OptimizelyEventsManager eventsManager) {
        this.eventsManager = eventsManager;
    }

    public void setRunningMode(OptimizelyRunningMode runningMode) {this.runningMode = runningMode;}

    public void setShowFloatingButton(boolean showFloatingButton) {
        this.showFloatingButton = showFloatingButton;
    }

    public void setStartState(OptimizelyStartState startState) {
        this.startState = startState;
    }

    public void setViewModule(@NonNull ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    /** startOptimizelyInstance
     *
     * Initializes the SDK components and starts loading the data file.
     *
     * @return true if Optimizely is starting, restarted or already running
     * */
    @TargetApi(14)
    protected boolean startOptimizelyInstance(@NonNull String apiToken,
                                              @NonNull Application application,
                                              boolean shouldAutoStartLevelOnLaunch) {
        boolean restart = false;
        this.application = application;
        context = application;

        // Below API 14 the method returns false before touching any state other than application
        // and context.
        if (isAndroidSDKSupported() == false) {
            //Early exit.
            Log.e(LOG_TAG, "Not initializing OptimizelySDK as this Android API Version is not supported.");
            return restart;
        }

        // If optimizely has been started, don't reinstall all of the components
        if (startState == OptimizelyStartState.NOT_STARTED || startState == OptimizelyStartState.RESTARTING) {
            // Verify arguments and preference.
            String[] apiComponents = apiToken.split(kTokenSeparator);
            if (!validateOptimizelyInstall(apiComponents)) {
                return restart;
            }

            // Initialize internal variables
            this.apiToken = apiToken;
            projectId = apiComponents[1];


            // Store the verbose logging flag and the project id
            OptimizelyStorageFactory.getStorageInstance(context).putBoolean(VERBOSE_LOGGING_KEY, verboseLogging);
            OptimizelyStorageFactory.getStorageInstance(context).putString(PROJECT_ID_KEY, projectId);

            // If optimizely is starting fresh, load all the components and set up the default state
            if (startState != OptimizelyStartState.RESTARTING) {
                // The order matters. Both modules must be loaded before linkModules can pair them,
                // and initializeSubComponentsAndSetDefaults calls initialize on each module, so it
                // runs last.
                injectViewModule();
                injectEditorModule();
                linkModules();
                initializeSubComponentsAndSetDefaults();
            }
            // Replay the services based on the state of the editor
            if (runningMode == OptimizelyRunningMode.PREVIEW && editorModule != null) {
                editorModule.replayPreviewSettings();
            }

            // If Optimizely was stopped previously we can load the data file and start the SDK again.
            if (startState == OptimizelyStartState.RESTARTING) {
                data.reloadData();

                if (runningMode == OptimizelyRunningMode.EDIT && editorModule !=null) {
                    editorModule.setupEditMode();
                } else if (runningMode == OptimizelyRunningMode.PREVIEW && editorModule != null) {
                    editorModule.setupPreviewMode();
                }

                startState = OptimizelyStartState.STARTED;
                restart = true;
            } else { // Optimizely is starting for the first time,
                startState = OptimizelyStartState.STARTING;

                // Set up the app lifecycle callbacks.
                lifecycleCallbacks = new OptimizelyLifecycleCallbacks(this, this.editorModule, this.viewModule);
                // Registered only on the fresh-start path. stopOptimizely unregisters them.
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);


                // Verify the SDK installation unless this is an app store build.
                if (!OptimizelyUtils.isAppStoreApp(application)) {
                    // App store builds skip the installation check.
                    OptimizelySDKVerifier.verifySDKInstallation(getProjectId(), Build.sdkVersion(), this);
                }

                // In edit mode the editor takes over, otherwise set up preview mode or load the plugins and the data file
                if (runningMode == OptimizelyRunningMode.EDIT && editorModule != null) {
                    editorModule.setupEditMode();
                } else {
                    // Preview mode sets up the editor and then continues loading the data file.
                    // Plugins are loaded only on the other branch, which covers NORMAL mode and
                    // EDIT mode without an editor module.
                    if (runningMode == OptimizelyRunningMode.PREVIEW && editorModule != null) {
                        editorModule.setupPreviewMode();
                    } else {
                        // Load the plugins
                        new OptimizelyClassLoaderTask(this)
                                .loadPlugins(true)
                                .executeOnExecutor(OptimizelyThreadPoolExecutor.instance());
                    }


                    // When the implementor forces a variation, both the cached user id and the
                    // stored random id are erased. The next instanceGetUserId call then reads the
                    // PPID or generates a fresh random id.
                    if (sharedInstance().data.isImplementorAttemptingToForceBucket()) {
                        sharedInstance().userId = null; //erase any pre-existing user ids so they won't interfere
                        OptimizelyStorageFactory.getStorageInstance(getCurrentContext()).remove(kOptimizelyDefaultsUserIdKey); //erase any pre-existing user ids stored in DB
                    }

                    // The timer is scheduled before the kill switch check. If the check cancels
                    // the start, stopOptimizely clears the pending download from the handler.
                    startNetworkTimer();
                    // This is the baseline for the WAIT_FOR_DATA_FILE metric. A start at 1000 ms
                    // with the download finishing at 1450 ms reports 450.
                    final Long timeStarted = System.currentTimeMillis();

                    // Check and see if we should even be running
                    if (!disableKillSwitch && !OptimizelyPreRunActions.checkIfOptimizelyShouldRun(this)) {
                        // The start was cancelled by the kill switch
                        verboseLog(false, LOG_TAG, "Start was cancelled by action endpoint check");
                        stopOptimizely();
                        integrationEventsDispatcher.sendOptimizelyFailedToStart("Optimizely start was cancelled by the kill switch");
                        return restart;
                    }

                    if (OptimizelyUtils.isDisabled(this, new VersionResolver(this))) {
                        // This resets to NOT_STARTED rather than STOPPED. isActive() is then
                        // false, and a later start call takes the fresh-start path again,
                        // including module injection and lifecycle registration.
                        startState = OptimizelyStartState.NOT_STARTED;

                        verboseLog(true, LOG_TAG, "Optimizely is disabled for this version on this device because of a crash.");
                        return restart;
                    }

                    // Proceed to load / download the data file
                    OptimizelyData optlyData = getOptimizelyData();

                    // Preview mode always uses the auto-start behaviour, whatever the caller
                    // passed.
                    if (runningMode == OptimizelyRunningMode.PREVIEW) {
                        shouldAutoStartLevelOnLaunch = true;
                    }
                    // Written by loadLocalDataFile before the remote fetch begins. Its success
                    // flag is what onDownloadError falls back on.
                    final Result loadedLocalDataFile = new Result();
                    optlyData.loadLocalDataFile(loadedLocalDataFile, shouldAutoStartLevelOnLaunch);
                    // The same result object is passed to the local load and the remote fetch. The
                    // error callback below reads it to decide whether the local file is enough to
                    // continue.
                    optlyData.fetchRemoteDataFile(loadedLocalDataFile, new OptimizelyNetworkResult<String>() {
                        @Override
                        public void onDownloadFinished(String json) {
                            if (runningMode == OptimizelyRunningMode.NORMAL) {
                                // Will indicate on the graph that we finished downloading data file
                                Intent intent = getOptimizelyTimeSeriesEventManager().buildTsEventIntent(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.WAIT_FOR_DATA_FILE, (System.currentTimeMillis() - timeStarted));
                                if (intent != null) {
                                    context.startService(intent);
                                }
                            }

                            continueStart(true);
                        }

                        @Override
                        public void onDownloadError(int errorCode) {
                            // A download error still lets the SDK start on the data file loaded
                            // from local storage, but only if that load succeeded. Error code 3585
                            // always counts as a failed start, even when a local file is
                            // available.
                            continueStart(loadedLocalDataFile.getSuccess() && errorCode != 3585);
                        }

                    }, shouldAutoStartLevelOnLaunch);
                }

                // Will start a repeating timer to consistently dispatch any events and track usage of the app
                context.startService(OptlyIoService.getScheduleIntent(context));
                verboseLog(false, LOG_TAG, "Scheduled Optly I/O service");
                restart = true;
            }
        } else {
            restart = true;
        }

        return restart;
    }

    /** stopOptimizely
     *
     * Stops Optimizely, unregisters the lifecycle callbacks and cancels the data file downloads.
     *
     * **/
    @TargetApi(14)
    public void stopOptimizely() {
        // The state is set before cleanup, so a timer post that runs concurrently already sees
        // STOPPED. Every pending data file download on the handler is removed.
        startState = OptimizelyStartState.STOPPED;
        // Unregistering is skipped when start never ran and application is still null.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (dataDownloadHandler != null) {
            dataDownloadHandler.removeCallbacksAndMessages(null);
        }
    }

    /** trackGoal
     *
     * Utility method to make debugging easier inside the SDK.
     **/
    public void trackGoal(@NonNull String goalId, @NonNull String goalDescripition, @NonNull Object... args) {
        // The log buffer receives the formatted description, while verboseLog formats the raw
        // description with the same args again.
        String format = String.format(goalDescripition, args);
        if (logBuffer != null) {
            logBuffer.goal(String.format("[%s] %s", goalId, format));
        }
        verboseLog(false, goalId, goalDescripition, args);
    }

    /** verboseLog
     *
     * Method to handle logs verbosely. Logs that are printed here only work in verbose or preview mode, and have plain
     * non-error text to them.
     *
     * @param loggerTag The name of the tag to log.
     * @param logString The string to log.
     * @param args The arguments to format the log string.
     */
    public void verboseLog(@NonNull String loggerTag, @NonNull String logString, @NonNull Object... args) {
        verboseLog(false, loggerTag, logString, args);
    }

    /** verboseLog
     *
     * Method to handle logs verbosely. Logs are only printed in verbose or preview mode. If shouldLog is set to true,
     * the message is logged as an error and added to the log buffer.
     * @param shouldLog Determines whether the message is logged as an error.
     * @param loggerTag The name of the tag to log.
     * @param logString The string to log.
     * @param args The arguments to format the log string.
     */
    public void verboseLog(boolean shouldLog, @NonNull String loggerTag, @NonNull String logString, @NonNull Object... args) {
        // The mode is read through getRunningMode(), which uses the shared instance. Output
        // appears only with verbose logging on or in PREVIEW mode.
        if (this.verboseLogging || getRunningMode() == OptimizelyRunningMode.PREVIEW) {
            String logFormat = String.format(logString, args);
            String completeMessage = String.format("[%1$s] %2$s", loggerTag, logFormat);

            // If this is set, then logs will be sent as errors.
            if (shouldLog) {
                logError(completeMessage);
                if (logBuffer != null) {
                    logBuffer.error(completeMessage);
                }
            } else {
                logDebug(completeMessage);
            }
        }
    }

}
