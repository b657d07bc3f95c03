/*
 * Static factories build a success or an error result, and ResultStatus supplies its code and its
 * message in the caller's language.
 */
package com.ym.tlifang;

import java.io.Serializable;

import lombok.Data;

/**
 * What a service answers: a code, the message in the caller's language, and the data.
 */
@Data
public class ResultModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private String message;

    private T data;

    public ResultModel() {
    }

    public ResultModel(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * This passes a null language, so the message is the Chinese one.
     */
    public static ResultModel ok() {
        return ok(null);
    }

    /**
     * The data is null here; only the message follows the language.
     */
    public static ResultModel ok(String languageType) {
        return suc(null, languageType);
    }

    public static ResultModel success() {
        return ok();
    }

    public static ResultModel suc(Object data) {
        return suc(data, null);
    }

    /**
     * A null or unknown languageType gives the Chinese message.
     */
    public static ResultModel suc(Object data, String languageType) {
        return new ResultModel<>(ResultStatus.SUCCESS.getCode(), ResultStatus.SUCCESS.getMessage(languageType), data);
    }

    public static ResultModel error(ResultStatus status) {
        return error(status, null);
    }

    public static ResultModel error(ResultStatus status, String languageType) {
        // An error result always carries null data.
        return new ResultModel<>(status.getCode(), status.getMessage(languageType), null);
    }

    /**
     * A result made with the no-arg constructor has code 0, so it counts as a failure.
     */
    public boolean isSuccess() {
        return code == ResultStatus.SUCCESS.getCode();
    }
}
