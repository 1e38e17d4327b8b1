/*
 * A settings screen that hosts a preference fragment, copies four numeric preference changes into
 * a shared Settings object, and backs up or restores bookmarks as JSON files in a folder on
 * external storage. ConfigActivity inflates its layout, adds ConfigFragment on first creation
 * only, and finishes when the up arrow is pressed. The fragment builds its preferences from XML,
 * then wires change listeners for the numbers and click listeners for import, export, delete and
 * share. Export and share both write through writeFile; import lists files with getFileList,
 * parses one with readFile and passes it to SQLBookMark.Import. Errors caught in readFile and
 * writeFile are shown through onError's dialog.
 */
package com.peldevo.gps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.peldevo.gps.database.SQLBookMark;
import com.peldevo.gps.shared.Settings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConfigActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config);

        // On recreation the fragment manager restores the fragment it already holds, so adding a
        // new one here only when there is no saved state keeps a second copy from being stacked in
        // R.id.config.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager()
                .beginTransaction()
                .replace( R.id.config, new ConfigFragment() )
                .commit();
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setTitle( R.string.title_config );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // android.R.id.home is the up arrow turned on at 329; finishing returns to whatever
        // activity lies underneath.
        if (item.getItemId() == android.R.id.home)
        {
            finish();

            return true;
        }
        else
        {
            return super.onOptionsItemSelected( item );
        }
    }

    public static class ConfigFragment extends PreferenceFragmentCompat
    {
        /**
         * The path ends in a slash so file names can be appended directly, as writeFile and
         * readFile do. It is built once for each fragment instance.
         */
        private final String LOCAL_PATH = Environment.getExternalStorageDirectory() + "/FlyGps/BackUp/";
        /**
         * Used both to name exported files and, in getFileList, as the substring that picks which
         * files to offer for import.
         */
        private final String FILE_EXT = ".json";

        Settings mSetting;
        SQLBookMark mSQLBookMark;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String s)
        {
            // Both fields are set here before any listener is attached, and every handler below
            // relies on them.
            mSetting = Settings.getInstance( getActivity() );

            mSQLBookMark = new SQLBookMark( getActivity() );

            setPreferencesFromResource( R.xml.config_preference, s );

            // The new value arrives as an Object and is parsed from its text, so "30" becomes 30
            // in mSetting.JoyDistance. Returning true accepts the change so the preference also
            // stores it.
            findPreference( getString( R.string.key_joystick_distance ) ).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    mSetting.JoyDistance = Integer.valueOf( o.toString() );

                    return true;
                }
            });

            findPreference( getString( R.string.key_mock_update_time ) ).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    mSetting.MockUpdateTime = Integer.valueOf( o.toString() );

                    return true;
                }
            });

            findPreference( getString( R.string.key_service_duration ) ).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    mSetting.Duration = Integer.valueOf( o.toString() );

                    return true;
                }
            });

            findPreference( getString( R.string.key_history_count ) ).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    mSetting.History = Integer.valueOf( o.toString() );

                    return true;
                }
            });

            Preference preferenceImport    = findPreference( getString( R.string.key_bookmark_import ) );
            Preference preferenceExport    = findPreference( getString( R.string.key_bookmark_export ) );
            Preference preferenceDelete    = findPreference( getString( R.string.key_bookmark_delete ) );
            Preference preferenceShare     = findPreference( getString( R.string.key_bookmark_share ) );

            // The summary shows the folder that import reads from and export writes to.
            preferenceImport.setSummary( LOCAL_PATH );
            preferenceExport.setSummary( LOCAL_PATH );

            preferenceImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onImport();
                    // Returning false leaves the click marked as not handled, so the preference's
                    // own default click handling still runs after the dialog is opened.
                    return false;
                }
            });

            preferenceExport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onExport();
                    return false;
                }
            });

            preferenceDelete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onDelete();
                    return false;
                }
            });

            preferenceShare.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onShare();
                    return false;
                }
            });

            // Runs after the listeners are wired. It creates the backup folder ahead of time so
            // that a first export has somewhere to write; the result of mkdirs is not checked.
            initDir();
        }

        private void initDir()
        {
            File file = new File( LOCAL_PATH );

            if ( !file.exists() )
                file.mkdirs();
        }

        private String getFileName()
        {
            // The name has the form BookMark_MM-dd HH:mm:ss.json with no year. Two exports within
            // the same second get the same name, and FileWriter then overwrites the earlier file.
            return "BookMark_" + new SimpleDateFormat( "MM-dd HH:mm:ss" ).format( new Date() ) + FILE_EXT;
        }

        private String[] getFileList()
        {
            File file = new File( LOCAL_PATH );

            if ( file.exists() )
            {
                // The filter matches any name containing ".json", not only names ending in it.
                // File.list returns names in no guaranteed order, so the import dialog is not
                // sorted.
                return file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.contains( FILE_EXT );
                    }
                });
            }

            // With no folder, the import dialog opens with an empty list and only its close
            // button.
            return new String[]{};
        }

        /**
         * Writes the list as pretty-printed JSON into a new timestamped file. Any failure is shown
         * through onError rather than thrown, and gives null.
         */
        private File writeFile(List<SQLBookMark.Item> list)
        {
            // Pretty printing spreads the JSON over many lines. readFile can still join them
            // without separators, because Gson breaks lines only between tokens and escapes
            // newlines inside strings.
            final String json = new GsonBuilder().setPrettyPrinting().create().toJson( list );
            final String sub  = getFileName();

            BufferedWriter    writer = null;
            File file = null;

            try
            {
                file = new File(LOCAL_PATH + sub);

                if (!file.exists())
                    file.createNewFile();

                writer = new BufferedWriter( new FileWriter( file ) );
                writer.write( json );
            }
            catch (Exception e)
            {
                onError(e);
                // Clearing file tells onShare and onExport that nothing usable was written, so
                // they show no success message or share chooser.
                file = null;
            }
            finally
            {
                // Close in finally so the handle is released even when the write fails. A failed
                // close (the buffered text not written) is reported the same way and gives null.
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        onError(e);
                        file = null;
                    }
                }
            }

            return file;
        }

        private List<SQLBookMark.Item> readFile(String input)
        {
            try
            {
                // The name comes from the import list, so it is relative to LOCAL_PATH.
                FileInputStream fis = new FileInputStream( new File( LOCAL_PATH + input ) );

                BufferedReader reader = new BufferedReader( new InputStreamReader( fis ) );

                String line;
                String buffer = "";

                // The lines are joined with no separator; this is safe for the JSON that writeFile
                // produces.
                while ( (line = reader.readLine()) != null )
                    buffer += line;

                reader.close();

                // The anonymous TypeToken subclass keeps the element type List<SQLBookMark.Item>;
                // passing List.class would lose it, and Gson would build maps instead of Item
                // objects.
                Type type = new TypeToken<List<SQLBookMark.Item>>(){}.getType();

                // Gson returns null for empty input, so an empty file leads to the same null
                // result that the import dialog checks for.
                return new Gson().fromJson( buffer , type );
            }
            catch ( Exception e )
            {
                onError( e );
            }

            // Reached only after onError has already shown the exception, so callers just skip
            // their success path.
            return null;
        }

        private void onError(Exception e)
        {
            // Needs a live activity for the dialog, because getActivity() supplies its context.
            e.printStackTrace();

            new AlertDialog.Builder( getActivity() )
                .setTitle( "Exception" )
                .setMessage( "Error : " + e.getMessage() )
                .setPositiveButton( R.string.ok, null )
                    .show();
        }

        private void onShare()
        {
            // Each share writes a fresh export file first, so the attachment reflects the
            // bookmarks as they are now.
            File file = writeFile( mSQLBookMark.Export() );

            if ( file != null )
            {
                // ACTION_SENDTO with mailto data directs the chooser toward mail apps. The
                // exported file is attached as a file Uri through EXTRA_STREAM.
                Intent intent = new Intent( Intent.ACTION_SENDTO );
                intent.setType( "text/plain" );
                intent.setData( Uri.parse( "mailto:" ) );
                intent.putExtra( Intent.EXTRA_TEXT   , "BookMark Data" );
                intent.putExtra( Intent.EXTRA_SUBJECT, "FlyGps" );
                intent.putExtra( Intent.EXTRA_STREAM , Uri.fromFile( file ) );

                startActivity( Intent.createChooser( intent, getString( R.string.preference_title_share ) ) );
            }
        }

        private void onImport()
        {
            // The array is final so the item listener can index it; which is the position in this
            // same array that was passed to setItems.
            final String[] files = getFileList();

            new AlertDialog.Builder( getActivity() )
                .setIcon( R.drawable.ic_import_export_black_24dp )
                .setTitle( R.string.preference_title_import )
                .setItems( files, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        List<SQLBookMark.Item> list = readFile( files[which] );

                        if (list != null)
                        {
                            // The count shown to the user is whatever Import returns for this
                            // list.
                            int count = mSQLBookMark.Import(list);

                            String msg = getString( R.string.preference_title_import ) + " " + getString( R.string.success ) +
                                         "\n\n" +
                                         getString( R.string.count ) + " : " + count;

                            new AlertDialog.Builder( getActivity() )
                                .setIcon( R.drawable.ic_import_export_black_24dp )
                                .setTitle( R.string.preference_title_import )
                                .setMessage( msg )
                                .setPositiveButton( R.string.ok, null )
                                    .show();
                        }
                    }
                })
                .setPositiveButton( R.string.close , null )
                    .show();
        }

        private void onExport()
        {
            // The list is kept so the count in the message is the size of what writeFile
            // serialised.
            List<SQLBookMark.Item> list = mSQLBookMark.Export();

            File file = writeFile( list );

            if ( file != null )
            {
                String msg = getString( R.string.preference_title_export ) + " " + getString( R.string.success ) +
                             "\n\n" +
                             getString( R.string.file  ) + " : " + file.getName() + "\n" +
                             getString( R.string.count ) + " : " + list.size();

                new AlertDialog.Builder( getActivity() )
                    .setIcon( R.drawable.ic_import_export_black_24dp )
                    .setTitle( R.string.preference_title_export )
                    .setMessage( msg )
                    .setPositiveButton( R.string.ok, null )
                        .show();
            }
        }

        private void onDelete()
        {
            // Delete is the negative button and close the positive one; the bookmarks are removed
            // only when delete is pressed.
            new AlertDialog.Builder( getActivity() )
                .setIcon( android.R.drawable.ic_delete )
                .setTitle( R.string.preference_title_delete )
                .setMessage( R.string.bookmark_delete_message )
                .setNegativeButton( R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // After this call a second dialog confirms the deletion; nothing is
                        // written to the backup folder first.
                        mSQLBookMark.delete();

                        new AlertDialog.Builder( getActivity() )
                            .setIcon( android.R.drawable.ic_delete )
                            .setTitle( R.string.preference_title_delete )
                            .setMessage( R.string.bookmark_delete_success )
                            .setPositiveButton( R.string.ok, null )
                                .show();
                    }
                })
            .setPositiveButton( R.string.close , null )
                .show();
        }
    }
}
