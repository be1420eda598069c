/*
 * Carries the three outcomes of a sign-in. Each call repeats the login type, so one listener can
 * serve several types.
 */
package com.tds.xdg.authorization;

/**
 * The outcome of a third-party sign-in, with its login type. On success the authorization
 * component has kept the third-party token before this is told.
 */
public abstract class AuthorizationSaveThirdTokenStub {
    public abstract void signInSuccess(int loginType, Object thirdToken);

    public abstract void signInFailed(int loginType, String message);

    public abstract void signInCancel(int loginType);
}
