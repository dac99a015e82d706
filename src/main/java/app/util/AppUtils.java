/*
 * Static helpers and one configurable instance share this class. The helpers clamp numbers,
 * decrypt a password-protected JSON payload, check a permission together with its app op, report
 * coroutine failures to the thread's uncaught-exception handler, pad an AnimatorSet, measure how
 * much of a month a date range covers, and batch or join collections. An instance's kind picks
 * which object create builds and which mapping convert applies.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Base64;

import chunks.MapChunkConsumer;

import checks.Preconditions;

import collections.CollectionsUtil;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.aa;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.v7;

import z.AppOpsApi29;
import z.AppOpsCompat;

import app.components.ComponentContext;
import app.components.ComponentFactory;

import coroutinecontext.CoroutineContext;

import coroutines.CoroutineHandler;
import coroutines.Failure;

import errors.CornerTreatment;

import app.util2.FormatUtils;

import handlers.CoroutineExceptionHolder;
import handlers.HandlerRegistry;

import holder.ComponentHolder;

import model.Converter;
import app.encoding.ModelInput;

import options.Options;

import records.RawRecord;
import records.Record;

import registry.Registrar;

import app.moduleinstall.ResultMapper;

import values.ValueSet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils implements ComponentFactory, Converter, v7 {
    /**
     * Chooses the branch taken in create (9 builds a ValueSet) and in convert (12 maps a
     * ModelInput); every other value takes each method's default branch.
     */
    public final int kind;

    public AppUtils(int kind) {
        this.kind = kind;
    }

    /**
     * Values below min give min and values above max give max, so clamp(15, 0, 10) returns 10 and
     * clamp(-3, 0, 10) returns 0.
     */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Runs PBKDF2 with HMAC-SHA256 for 100000 iterations to get 256 bits, used as an AES key. The
     * same password and salt always give the same key, so decryption needs the exact salt used
     * when the data was encrypted.
     */
    public static SecretKeySpec deriveAesKey(String key, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(key.toCharArray(), salt, 100000, 256)).getEncoded(), "AES");
    }

    public static String decryptJsonField(JSONObject obj, String password)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The JSON must carry Base64 strings under "sel" (the salt), "iv" and "data". A missing
        // key throws JSONException, and a wrong password usually shows up as BadPaddingException.
        // Mode 2 is Cipher.DECRYPT_MODE.
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        instance.init(2, deriveAesKey(password, Base64.decode(obj.getString("sel"), 0)), new IvParameterSpec(Base64.decode(obj.getString("iv"), 0)));
        return new String(instance.doFinal(Base64.decode(obj.getString("data"), 0)), "UTF-8");
    }

    // Returns 0 when granted, -1 when the permission is denied and -2 when its app op is denied.
    public static int hasAppOpPermission(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        // The plain permission check runs first, and a denial returns -1 before any app op is
        // looked at.
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        String permissionToOp = AppOpsCompat.permissionToOp(permission);
        // A permission with no matching app op counts as granted once the plain check has passed.
        if (permissionToOp == null) {
            return 0;
        }
        // With no package name from the context, the first package for this uid is used instead,
        // and a uid with no packages counts as denied.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        int myUid = android.os.Process.myUid();
        String packageName2 = context.getPackageName();
        boolean isOpGranted = false;
        // The self-check branch applies only when the uid and package match the context's own.
        // Other callers go through noteProxyOpNoThrow.
        if (myUid == uid && Objects.equals(packageName2, packageName)) {
            // On API 29 and later, the op must be allowed (mode 0) for the calling uid, and then
            // again for this uid with the context's op package name.
            if (Build.VERSION.SDK_INT >= 29) {
                AppOpsManager appOpsManager = AppOpsApi29.getAppOpsManager(context);
                int mode = AppOpsApi29.checkOpNoThrow(appOpsManager, permissionToOp, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = AppOpsApi29.checkOpNoThrow(appOpsManager, permissionToOp, uid, AppOpsApi29.getOpPackageName(context));
                }

                if (mode == 0) {
                    isOpGranted = true;
                }
            } else {
                int mode = AppOpsCompat.noteProxyOpNoThrow(AppOpsCompat.getSystemService(context, AppOpsManager.class), permissionToOp, packageName);

                if (mode == 0) {
                    isOpGranted = true;
                }
            }
        } else {
            int mode = AppOpsCompat.noteProxyOpNoThrow(AppOpsCompat.getSystemService(context, AppOpsManager.class), permissionToOp, packageName);
            if (mode == 0) {
                isOpGranted = true;
            }
        }
        // Any mode other than 0 from the op check becomes -2.
        return isOpGranted ? 0 : -2;
    }

    public static final Record toRecord(RawRecord rawRecord) {
        // A null rawRecord fails here. The Record constructor takes version first and then id.
        Preconditions.checkParameter(rawRecord, "<this>");
        String id = rawRecord.id;
        int version = rawRecord.version;
        return new Record(version, id);
    }

    /**
     * Each registered handler gets the throwable. If a handler throws, that failure goes to the
     * current thread's uncaught-exception handler and the loop goes on. A handler that rethrows
     * the same throwable has it passed along as is. Any other failure is wrapped, with the
     * original attached as suppressed.
     */
    public static final void handleCoroutineException(CoroutineContext context, Throwable throwable) {
        Iterator<CoroutineHandler> iterator = HandlerRegistry.handlers.iterator();
        while (iterator.hasNext()) {
            CoroutineHandler exceptionHandler = iterator.next();
            try {
                exceptionHandler.handleException(throwable);
            } catch (Throwable e) {
                Throwable runtimeException;
                if (throwable == e) {
                    runtimeException = throwable;
                } else {
                    runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", e);
                    CornerTreatment.addSuppressed(runtimeException, throwable);
                }
                Thread currentThread = Thread.currentThread();
                currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, runtimeException);
            }
        }
        try {
            // Attaching the context is wrapped in a try so that a failure here cannot stop the
            // final report below.
            CornerTreatment.addSuppressed(throwable, new CoroutineExceptionHolder(context));
        } catch (Throwable ignored) {
        }
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, throwable);
    }

    /**
     * Finds the latest end time (start delay plus duration) among the animators. For example, one
     * with delay 100 and duration 200 and another with duration 250 give 300. A do-nothing
     * ValueAnimator of that length then goes in at index 0 of the caller's list, which this
     * mutates. An empty list gives a duration of 0.
     */
    public static void playTogetherWithDelay(AnimatorSet animatorSet, ArrayList<Animator> arrayList) {
        long timeDelay = 0L;
        int animatorCount = arrayList.size();

        int i = 0;
        while (i < animatorCount) {
            Animator animator = arrayList.get(i);
            long startDelay = animator.getStartDelay();
            long duration = animator.getDuration();
            timeDelay = Math.max(timeDelay, duration + startDelay);
            i++;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{0, 0});
        valueAnimator.setDuration(timeDelay);
        arrayList.add(0, valueAnimator);
        animatorSet.playTogether(arrayList);
    }

    // Share of the given month's days that lie within the desired date range.
    public static double monthCoverage(final int month, final int year, String desiredStart, String desiredEnd) {
        // Dates are yyyy-MM-dd strings, so comparing them as strings matches their order in time.
        // A fixed locale keeps the zero-padded digit format the same on every device. The month
        // argument is 1-based, which is why Calendar gets month - 1.
        String monthStart = String.format(Locale.FRANCE, "%04d-%02d-01", year, month);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        String monthEnd = String.format(Locale.FRANCE, "%04d-%02d-%02d", year, month, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // A null or empty bound, or one outside the month, is clamped to the month's edge. For
        // April 2024, the range 2024-03-15 to 2024-05-10 becomes 2024-04-01 to 2024-04-30.
        String start = desiredStart == null || desiredStart.isEmpty() || desiredStart.compareTo(monthStart) <= 0 ? monthStart : desiredStart;
        String end = desiredEnd == null || desiredEnd.isEmpty() || desiredEnd.compareTo(monthEnd) >= 0 ? monthEnd : desiredEnd;
        // A range ending before the month starts, or starting after it ends, leaves start after
        // end and returns 0.
        if (start.compareTo(end) <= 0) {
            // The +1 counts both endpoints, and Math.min keeps the share at or below 1.
            int daysBetween = FormatUtils.daysBetween(start, end) + 1;
            if (daysBetween > 0) {
                Calendar monthCalendar = Calendar.getInstance();
                monthCalendar.set(year, month - 1, 1);
                return Math.min(1., (double) daysBetween / monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        }
        return 0;
    }

    public static final Object unwrapResult(Object result) {
        // A Failure is turned back into a failure result built from its cause, and every other
        // value passes through unchanged.
        return (result instanceof Failure) ? ResultMapper.createFailure(((Failure) result).cause) : result;
    }

    // Hands the entries to the consumer in batches of at most 999.
    public static final void processInChunks(HashMap map, MapChunkConsumer consumer) {
        Preconditions.checkParameter(map, "map");
        // One map is reused for every batch and cleared after each accept, so the consumer must
        // not keep it after the call returns. For example, 2000 entries arrive as batches of 999,
        // 999 and 2.
        HashMap hashMap = new HashMap(999);
        int amount = 0;
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            // A null key fails here, partway through, after earlier batches may already have been
            // delivered.
            Preconditions.checkValue(key, "key");
            hashMap.put(key, map.get(key));
            amount++;
            if (amount == 999) {
                consumer.accept(hashMap);
                hashMap.clear();
                amount = 0;
            }
        }
        // Delivers the leftover partial batch. An empty input map never calls the consumer.
        if (amount > 0) {
            consumer.accept(hashMap);
        }
    }

    /**
     * Joins the elements' text with "\n" and adds no trailing newline. An empty list gives "".
     */
    public static String joinLines(AbstractList abstractList) {
        Iterator iterator = abstractList.iterator();
        StringBuilder builder = new StringBuilder();
        try {
            if (iterator.hasNext()) {
                Object obj = iterator.next();
                // Calling getClass makes a null element throw NullPointerException instead of
                // being appended as "null".
                obj.getClass();
                ((Appendable) builder).append(obj instanceof CharSequence ? (CharSequence) obj : obj.toString());
                while (iterator.hasNext()) {
                    ((Appendable) builder).append("\n");
                    Object object = iterator.next();
                    object.getClass();
                    ((Appendable) builder).append(object instanceof CharSequence ? (CharSequence) object : object.toString());
                }
            }
            return builder.toString();
        } catch (IOException e) {
            // Appending to a StringBuilder does not throw IOException, so this only satisfies the
            // Appendable signature.
            throw new AssertionError(e);
        }
    }

    @Override
    public Object create(ComponentContext context) {
        // Kind 9 builds a ValueSet from all ValueSet.Entry instances the context provides. Any
        // other kind wraps the Registrar provider in a ComponentHolder.
        switch (this.kind) {
            case 9:
                Set entries = context.setOf(ValueSet.Entry.class);
                return new ValueSet(entries);
            default:
                return new ComponentHolder(context.getProvider(Registrar.class));
        }
    }

    @Override
    public Object convert(Object obj) {
        // Kind 12 copies ModelInput's four fields into an Options.Item and maps its values through
        // ResultMapper. A null values list becomes an empty one. Other kinds expect an
        // Options.Factory, and any other argument type throws ClassCastException.
        switch (this.kind) {
            case 12:
                ModelInput somApiModelInput = (ModelInput) obj;
                Options.Item item = new Options.Item(somApiModelInput.first, somApiModelInput.second, somApiModelInput.third, somApiModelInput.fourth);
                List list = somApiModelInput.values;
                List transformCollection = list == null ? new ArrayList() : list;
                item.values = CollectionsUtil.transform(transformCollection, new ResultMapper());
                return item;
            default:
                return ((Options.Factory) obj).create();
        }
    }

    @Override
    public String f(Object value) {
        // Casts the argument and returns its b field, so an argument of another type throws
        // ClassCastException.
        return ((aa) value).b;
    }
}
