/*
 * Pairs a telecom Call with what has been looked up about its caller: number, name and photo.
 * These start empty and are filled through the setters. getCallDetails returns null instead of
 * failing when the wrapped call is null.
 */
package com.mivevo.CallerId.main.model;

import android.graphics.Bitmap;
import android.telecom.Call;

/**
 * A telecom call with the caller's number, name and picture once they have been looked up.
 */
public class CallModel {

    private final Call call;
    private String phnNumber;
    private String name;
    private Bitmap userImg;
    /**
     * This flag tells apart a photo lookup that found nothing (userImg still null) from one that
     * has not run yet.
     */
    private boolean userImgFetched = false;

    public CallModel(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return call;
    }

    public Call.Details getCallDetails() {
        return call == null ? null : call.getDetails();
    }

    public String getPhnNumber() {
        return phnNumber;
    }

    public void setPhnNumber(String phnNumber) {
        this.phnNumber = phnNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getUserImg() {
        return userImg;
    }

    public void setUserImg(Bitmap userImg) {
        this.userImg = userImg;
    }

    public boolean isUserImgFetched() {
        return userImgFetched;
    }

    public void setUserImgFetched(boolean userImgFetched) {
        this.userImgFetched = userImgFetched;
    }
}
