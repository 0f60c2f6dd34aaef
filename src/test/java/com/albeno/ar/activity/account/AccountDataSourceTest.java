/*
 * Drives AccountDataSource directly against a local server started once for the class, reading the
 * codes it sent from its phoneCodes map. Every call takes a NetResult whose await() blocks until
 * the reply and returns it with its error and value. The singleton is dropped after each test, so
 * the next test builds a new instance. signInByCode is shared with other tests as their way to
 * start signed in.
 */
package com.albeno.ar.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.albeno.ar.util.Empty;
import com.albeno.stub.LocalServer;
import com.albeno.stub.NetResult;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone code, register, sign-in and sign-out through AccountDataSource against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountDataSourceTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    @After
    public void forgetTheSignIn() {
        // This is the Kotlin companion's setter. After a null instance, getInstance builds a new
        // one.
        AccountDataSource.Companion.setINSTANCE(null);
    }

    /** Signs in by the code the server sent to the phone: other tests start signed in this way. */
    public static AccountDataSource signInByCode(LocalServer server, String phone) throws InterruptedException {
        AccountDataSource accounts = AccountDataSource.getInstance((Application) RuntimeEnvironment.getApplication());
        NetResult<Empty> code = new NetResult<>();
        // Action 2 is the one used before signInCode, while action 1 comes before register.
        accounts.getVerifyCode(2, phone, code);
        // The code must be on the server before phoneCodes is read.
        code.await();
        NetResult<AccessInfo> in = new NetResult<>();
        accounts.signInCode(phone, server.phoneCodes.get(phone), in);
        in.await();
        return accounts;
    }

    private AccountDataSource accounts() {
        return AccountDataSource.getInstance((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void registersSignsInAndOutWithTheCodeTheServerSent() throws Exception {
        String phone = "13800000011";
        NetResult<Empty> code = new NetResult<>();
        accounts().getVerifyCode(1, phone, code);
        // await() returns the result itself, so its error can be checked at once.
        assertNull(code.await().error);
        NetResult<Empty> register = new NetResult<>();
        accounts().register(phone, server.phoneCodes.get(phone), "secret1", register);
        assertNull(register.await().error);

        NetResult<AccessInfo> signIn = new NetResult<>();
        accounts().signInPassword(phone, "secret1", signIn);
        assertNotNull(signIn.await().value);

        NetResult<Empty> signOut = new NetResult<>();
        accounts().signOut(signOut);
        assertNull(signOut.await().error);
        // Signing out leaves the stored access info in place; only clearInfo removes it.
        assertNotNull(accounts().getAccessInfo());
        accounts().clearInfo();
        assertNull(accounts().getAccessInfo());
        NetResult<Empty> again = new NetResult<>();
        accounts().signOut(again);
        // Once the access info is cleared, signing out fails with this error text.
        assertEquals("未登录", again.await().error);
    }

    @Test
    public void refusesAWrongCodeOrPasswordAndSignsInByCode() throws Exception {
        String phone = "13800000012";
        NetResult<Empty> wrong = new NetResult<>();
        // A code that was never asked for is refused at register.
        accounts().register(phone, "000000x", "secret2", wrong);
        assertEquals("验证码错误", wrong.await().error);

        NetResult<Empty> code = new NetResult<>();
        accounts().getVerifyCode(2, phone, code);
        code.await();
        NetResult<AccessInfo> byCode = new NetResult<>();
        // Signing in by code works for a phone that never registered.
        accounts().signInCode(phone, server.phoneCodes.get(phone), byCode);
        assertNull(byCode.await().error);
        NetResult<AccessInfo> byPassword = new NetResult<>();
        accounts().signInPassword(phone, "nope", byPassword);
        // A wrong password is refused with this error text.
        assertEquals("手机号或密码错误", byPassword.await().error);
    }
}
