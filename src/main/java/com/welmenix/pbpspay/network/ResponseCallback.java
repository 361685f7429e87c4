/*
 * Turns the raw text delivered by HttpManager's handler into a typed result. onResult and
 * onFailure parse the base fields, run the session checks and then call the subclass's onSuccess
 * or onError. Each path of onResult, onFailure and onCancel ends with removePending, which frees
 * the request's entry and may close the loading dialog.
 */
package com.welmenix.pbpspay.network;

import android.content.Context;
import android.content.Intent;

import com.welmenix.pbpspay.BaseDemoApplication;
import com.welmenix.pbpspay.activity.OverTimeReasonActivity;
import com.welmenix.pbpspay.bean.BaseResponseBean;
import com.welmenix.pbpspay.util.JsonUtil;
import com.welmenix.pbpspay.util.SessionUtil;
import com.welmenix.pbpspay.util.StringUtils;

public abstract class ResponseCallback<JSON_TYPE> implements ResultCallback {
    private Class<JSON_TYPE> clazz;

    public ResponseCallback(Class<JSON_TYPE> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onResult(String resultJson) {
        BaseResponseBean error = this.parseBaseResponse(resultJson);
        // Because && binds tighter than ||, this reads: no base object, or all four of flag not
        // "0000000", h_resCode not "10001", type blank and _isException_ not "false". E.g. flag
        // "E01" with type "1" skips this branch and goes on to typed parsing.
        if (error == null || !"0000000".equals(error.getFlag())
                && !"10001".equals(error.getH_resCode())
                && StringUtils.isBlank(error.getType())
                && !"false".equals(error.get_isException_())) {
            this.onError(error, this.checkSessionFlag(resultJson));
        } else {
            // A typed body that fails to parse turns an apparent success into onError.
            JSON_TYPE successResponse = this.parseJsonBody(resultJson);
            if (successResponse != null) {
                this.onSuccess(successResponse, resultJson);
            } else {
                this.onError(error, this.checkSessionFlag(resultJson));
            }
        }

        // Runs after the subclass handler, so the loading dialog is still showing while onSuccess
        // or onError runs.
        HttpManager.getInstance().removePending(this);
    }

    @Override
    public void onFailure(String errorText) {
        BaseResponseBean err;
        if (StringUtils.isNotEmpty(errorText)) {
            // Failure text from HttpManager can be a plain message, a status code with reason such
            // as "503Service Unavailable", or a JSON body. Status text is replaced by a friendly
            // message before parsing.
            if (errorText.contains("503")) {
                errorText = "交易拥挤，请稍后重试";
            } else if (errorText.contains("502")) {
                errorText = "后台系统异常，请稍后重试";
            }

            err = this.parseBaseResponse(errorText);
            this.onError(err, this.checkSessionFlag(errorText));
        } else {
            // Empty text, such as the one HttpManager sends for "closed" failures, reaches onError
            // with no bean and an empty string.
            err = null;
            this.onError(err, "");
        }

        HttpManager.getInstance().removePending(this);
    }

    /**
     * Returns its input unchanged; the parse runs only for its side effects. Three session flags
     * close all activities and pass the message to SessionUtil, and "MA-HU0001" opens
     * OverTimeReasonActivity.
     */
    public String checkSessionFlag(String resultJson) {
        if (resultJson != null) {
            BaseResponseBean error = JsonUtil.fromJson(resultJson, BaseResponseBean.class);
            if (error != null) {
                String flag = error.getFlag();
                if ("MA-000005".equals(flag)
                        || "MA-000006".equals(flag)
                        || "MA-000003".equals(flag)) {
                    BaseDemoApplication.finishAllActivities();
                    SessionUtil.handleSessionExpired(BaseDemoApplication.getInstance().getContext(), error.getMsg());
                } else if ("MA-HU0001".equals(flag)) {
                    Context context = BaseDemoApplication.getInstance().getContext();
                    Intent intent = new Intent(context, OverTimeReasonActivity.class);
                    // The context is not known to be an Activity, and starting an activity from a
                    // non-Activity context requires NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseDemoApplication.getInstance().getContext().startActivity(intent);
                }
            }
        }
        return resultJson;
    }

    public BaseResponseBean parseBaseResponse(String resultJson) {
        BaseResponseBean responseError = null;

        // Never throws: a parse error or a null result prints a trace and returns null.
        // parseJsonBody below follows the same rule with the subclass's target class.
        try {
            responseError = JsonUtil.fromJson(resultJson, BaseResponseBean.class);
            if (responseError == null) {
                throw new ResponseParseException("解析出的ResponseError对象为null");
            }
        } catch (Exception e) {
            try {
                throw new ResponseParseException(e);
            } catch (ResponseParseException jsonParseException) {
                jsonParseException.printStackTrace();
            }
        }

        return responseError;
    }

    public JSON_TYPE parseJsonBody(String jsonText) {
        JSON_TYPE responseJavaBean = null;

        try {
            responseJavaBean = JsonUtil.fromJson(jsonText, this.clazz);
            if (responseJavaBean == null) {
                throw new ResponseParseException("解析出的" + this.clazz.getSimpleName() + "对象为null");
            }
        } catch (Exception e) {
            try {
                throw new ResponseParseException(e);
            } catch (ResponseParseException jsonParseException) {
                jsonParseException.printStackTrace();
            }
        }

        return responseJavaBean;
    }

    @Override
    public void onCancel() {
        // A cancel only frees the pending entry; no subclass handler is called.
        HttpManager.getInstance().removePending(this);
    }

    public abstract void onSuccess(JSON_TYPE successResponse, String resultJson);

    public abstract void onError(BaseResponseBean responseError, String resultJson);
}
