package com.pritatia.game.common.model.json;

/**
 * Fields every JSON reply from the server carries, e.g. {"result":100,"resultDesc":"..."}.
 */
public class BaseJson {
    /**
     * A fresh object holds result 0 and a null description.
     */
    private int result;
    private String resultDesc;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
