package com.selsadex.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.selsadex.PrxLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * Helper class for encrypting images.
 */
public class ImageEncrypter {

    private static final String logTag = ImageEncrypter.class.getSimpleName();

    /**
     * Get password required to encrypt image.
     *
     * @return password left-padded with zeros to at least 16 characters, or null if the package is not found
     */
    public static String getPassword(Context context) {

        PackageInfo packageInfo;

        try {

            packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName,
                                                                   PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

            PrxLogger.e(logTag, e.toString());
            return null;
        }

        String password = String.valueOf(packageInfo.firstInstallTime);

        while (password.length() < 16) {

            password = "0" + password;
        }

        return password;
    }

    /**
     * Encrypts the specified bitmap as JPEG.
     * @param filePath file path where encrypted file is to be saved
     * @param bitmap    Bitmap to encrypt
     * @param password  Password by which file is to be encrypted
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void encrypt(String filePath, Bitmap bitmap, String password) throws FileNotFoundException, IOException {

        encrypt(new File(filePath), bitmap, password);
    }

    /**
     * Encrypts the specified bitmap as JPEG.
     * @param file     File to which encrypted image is to be saved
     * @param bitmap    Bitmap to encrypt
     * @param password     Password by which file is to be encrypted
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void encrypt(File file, Bitmap bitmap, String password) throws FileNotFoundException, IOException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] byteArray = stream.toByteArray();

        encrypt(file, byteArray, password);
    }

    /**
     * Encrypts the specified byte[] image.
     * @param filePath  File name where encrypted image is to be saved
     * @param byteArray Bytes to encrypt
     * @param password     Password by which file is to be encrypted
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void encrypt(String filePath, byte[] byteArray, String password) throws FileNotFoundException, IOException {

        encrypt(new File(filePath), byteArray, password);
    }

    /**
     * Encrypts the specified byte[] image.
     * @param file     File to which encrypted image is to be saved
     * @param byteArray Bytes to encrypt
     * @param password     Password by which file is to be encrypted
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void encrypt(File file, byte[] byteArray, String password) throws FileNotFoundException, IOException {

        Cipher cipher;
        OutputStream fileOutputStream = null;
        OutputStream cipherOutputStream = null;

        try {

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password));

            fileOutputStream = new FileOutputStream(file);
            cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);

            // The IV is written unencrypted ahead of the cipher text
            byte[] savedIv = cipher.getIV();
            fileOutputStream.write(savedIv);
            cipherOutputStream.write(byteArray);

            cipherOutputStream.flush();
        } catch (NoSuchAlgorithmException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (NoSuchPaddingException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (InvalidKeyException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (InvalidKeySpecException e) {

            e.printStackTrace();
        } finally {

            if (cipherOutputStream != null) {

                cipherOutputStream.close();
            } else if (fileOutputStream != null) {

                fileOutputStream.close();
            }
        }
    }

    /**
     * Decrypts the given encrypted file into the output file.
     * @param inputFile  file containing the IV followed by encrypted bytes
     * @param outputFile output file where decrypted file is to be saved
     * @param password      Password with which file is encrypted
     * @return File which contains decrypted file, or null if decryption fails.
     */
    public static File decrypt(File inputFile, File outputFile, String password) {

        CipherInputStream cis = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean decrypted = false;

        try {

            fileInputStream = new FileInputStream(inputFile);
            byte[] iv = new byte[16];
            fileInputStream.read(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(password), ivParamSpec);

            cis = new CipherInputStream(fileInputStream, cipher);
            fileOutputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            for (int i = cis.read(buffer); i != -1; i = cis.read(buffer)) {

                fileOutputStream.write(buffer, 0, i);
            }
            decrypted = true;
        } catch (FileNotFoundException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (IOException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (NoSuchAlgorithmException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (NoSuchPaddingException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (InvalidKeyException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (InvalidAlgorithmParameterException e) {

            PrxLogger.e(logTag, e.toString());
        } catch (InvalidKeySpecException e) {

            e.printStackTrace();
        } finally {

            try {

                if (cis != null) {

                    cis.close();
                } else if (fileInputStream != null) {

                    fileInputStream.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
            try {

                if (fileOutputStream != null) {

                    fileOutputStream.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return decrypted ? outputFile : null;
    }

    private static Key deriveKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {

        SecureRandom rnd = new SecureRandom();
        byte[] salt = new byte[16];

        rnd.nextBytes(salt);

        int iterations = 65536;
        int keyLength = 256;

        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

        return secretKeyFactory.generateSecret(pbeKeySpec);
    }
}
