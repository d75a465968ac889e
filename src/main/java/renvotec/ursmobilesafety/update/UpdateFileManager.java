/*
 * Resolves the update directory and archive paths, reads the running package's version, and
 * answers questions about the stored archives. These cover whether the archives exist, their MD5,
 * their version and whether they belong to this app. Paths are derived from resources at
 * construction and files are read on each call, so separate instances see the same archives.
 * isNewerVersion compares a candidate version against the running one and serves both the server
 * check and the offline check.
 */
package renvotec.ursmobilesafety.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.hash.Md5Hasher;
import renvotec.ursmobilesafety.storage.FileMd5Hasher;

public class UpdateFileManager {
    private PackageInfo packageInfo = null;
    private String versionName = null;
    private Long versionCode = -1L;
    private Context context;
    private File tempFile = null;
    private File finalFile;
    private String directory;
    private Md5Hasher helper;
    private String applicationId;

    public UpdateFileManager(Context ctx){
        this.context = ctx;
        this.helper = new Md5Hasher();
        // The MD5 hex of the package name serves as the server's Application-Id and, below Android
        // N, as the directory name.
        this.applicationId = Md5Hasher.md5Hex(this.context.getPackageName());

        // From Android N the archive lives in internal storage under the dir_name resource; older
        // versions use the app's external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.directory = this.context.getFilesDir().getAbsolutePath() + "/"
                    + this.context.getString(R.string.dir_name);
        }
        else{
            this.directory = this.context.getExternalFilesDir(null).getAbsolutePath() + "/"
                    + applicationId;
        }

        // mkdir creates only the last directory level, under the app's files directory, and it
        // runs before the archive File objects are built.
        this.ensureDirectory();
        this.finalFile = new File(this.directory, this.context.getString(R.string.final_zip_name));
        this.tempFile = new File(this.directory, this.context.getString(R.string.temp_zip_name));

        // If the lookup fails, versionName stays null and versionCode stays -1, which makes
        // isNewerVersion return false.
        try{
            this.packageInfo = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0);

            this.versionName = this.packageInfo.versionName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.versionCode = this.packageInfo.getLongVersionCode();
            }
            else{
                this.versionCode = (long)this.packageInfo.versionCode;
            }
        }
        catch(PackageManager.NameNotFoundException ex){
            Log.e("PKG", "something went wrong...");
        }
    }

    private void ensureDirectory(){
        File dir = new File(this.directory);
        if(!dir.exists() || !dir.isDirectory()){
            dir.mkdir();
        }
    }

    public Boolean hasFinalFile(){
        return this.finalFile.exists();
    }

    public Boolean hasTempFile(){
        return this.tempFile.exists();
    }

    public String getVersionName(){
        return this.versionName;
    }

    public Long getVersionCode(){
        return this.versionCode;
    }

    public String getApplicationId(){
        return this.applicationId;
    }

    public File getFinalFile(){
        return this.finalFile;
    }

    public String getFinalChecksum(){
        // With no final archive, an empty string is returned instead of hashing a missing file.
        if(!this.hasFinalFile()) return ""; //to make sure other logic fails..

        FileMd5Hasher helper = new FileMd5Hasher();
        return helper.md5OfFile(this.finalFile);
    }

    public Long getArchiveVersionCode(){
        // Returns null when no archive exists. On Android P and later the long version code is
        // read; otherwise the int one is widened.
        if(!this.hasFinalFile()) return null;
        PackageManager pm = this.context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(this.finalFile.getAbsolutePath(), 0);
        //Fall back to the installed package when the archive cannot be parsed
        if (packageInfo == null) packageInfo = this.packageInfo;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                    packageInfo.getLongVersionCode() : (long)packageInfo.versionCode;
    }

    public String getArchiveVersionName(){
        if(!this.hasFinalFile()) return null;
        PackageManager pm = this.context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(this.finalFile.getAbsolutePath(), 0);
        Log.e("OFFLINE CHECK", "VERSIONName " );
        // Unlike the code, the name has no fallback: an unparsable archive gives null, which makes
        // isNewerVersion return false.
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public String getDirectory(){
        return this.directory;
    }

    public Boolean isValidPackage(String file){
        Boolean valid = false;
        Boolean targetExists = false;
        String archivePath = null;
        // FINAL and any unrecognized value check the final archive; only TEMP checks the temp
        // file.
        switch(file){
            case "FINAL":
            default:
                targetExists = this.hasFinalFile();
                archivePath = this.finalFile.getAbsolutePath();
                break;
            case "TEMP":
                targetExists = this.hasTempFile();
                archivePath = this.tempFile.getAbsolutePath();
                break;
        }

        //Skip the second check if something is off
        if (!targetExists || archivePath == null) return valid;

        String currPackage = this.context.getPackageName();
        PackageManager pm = this.context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(archivePath, 0);
        Log.e("CURRPACK", currPackage);
        if (packageInfo != null) {
            Log.e("PACKAGINFO", packageInfo.packageName);
        }
        // Valid only when the file exists, parses as an archive and declares exactly this app's
        // package name; for example, an archive of another package fails.
        if (packageInfo != null && currPackage.equals(packageInfo.packageName)) {
            valid = true;
        }

        return valid;
    }

    /**
     * Build flag: the update prompt is on when a string resource of this name exists, whatever its
     * value.
     */
    public Boolean allowsUpdatePrompt(){
        return this.context.getResources().getIdentifier("allowsUpdatePrompt", "string", this.context.getPackageName()) != 0;
    }

    public Boolean isNewerVersion(String newName, Long newCode){
        Log.e("REACHED INV", "I REACHED THE NEWER VERSION CHECK " + newName);
        Boolean newer = false;

        //To prevent app crash;
        if (newName == null) return false;

        try {
            // Compared part by part, a missing part as 0: 1.10.0 < 2.0 and 1.9 == 1.9.0
            String[] installedName = this.versionName.split("\\.");

            String[] latestName = newName.split("\\.");

            int compared = 0;
            // Stops at the first differing part: installed 2.3.1 against new 2.4 compares 2 with
            // 2, then 4 with 3, and ends positive.
            for (int i = 0; compared == 0 && i < Math.max(installedName.length, latestName.length); i++) {
                compared = Integer.compare(i < latestName.length ? Integer.valueOf(latestName[i]) : 0,
                        i < installedName.length ? Integer.valueOf(installedName[i]) : 0);
            }

            if (compared > 0) {
                newer = true;
            } else if (compared == 0 && newCode > this.versionCode) {
                newer = true;
            }
        }
        catch(Exception e){
            Log.e("ERR", e.toString());
            Log.e("INT", "DIED CONVERTING INTS");
        }

        return newer;
    }
}
