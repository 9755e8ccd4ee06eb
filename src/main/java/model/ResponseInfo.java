package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api2.PagingState;
import app.model.account.AccountInfo;

/**
 * 返回信息
 */
public class ResponseInfo extends PagingState {
    public final @NonNull String businessId;
    public final @NonNull String account;
    public final @Nullable String cookieValue;

    /**
     * 构造返回信息
     *
     * @param info 账户信息
     */
    public ResponseInfo(@NonNull AccountInfo info) {
        // Values are copied once, so later changes to info are not reflected here. Only
        // cookieValue may be null.
        this.businessId = info.businessId;
        this.account = info.account;
        this.cookieValue = info.cookieValue;
    }
}
