/*
 * Hosts any support Fragment class inside one generic activity. The static start helpers put the
 * caller's bundle and the Fragment class, under the "fragment" extra, into an Intent for this
 * activity. onCreate reads that Intent back, and showFragment builds the class by reflection and
 * places it in the R.id.fragment container, with the Intent extras as its arguments.
 */
package com.elbezo.dd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elbezo.dd.R;

public class MyFragmentActivity extends FragmentActivity
{
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Removes the support library's saved fragment state before super.onCreate, so after
    	// recreation no old fragment is restored and a fresh one is built from the Intent instead.
    	if (savedInstanceState != null)
		{
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        // Every extra becomes a fragment argument, including the "fragment" class entry itself.
        Bundle bundle = intent.getExtras();
        // Always false here, so showFragment always takes the replace branch.
        boolean needback = false;
        Class<Fragment> clazz = (Class<Fragment>) intent
                .getSerializableExtra("fragment");
        showFragment(bundle, needback, clazz);
    }

    @SuppressWarnings("rawtypes")
    private void showFragment(Bundle bundle, boolean needback,
            Class<Fragment> clazz)
    {
        try
        {
            // Needs a public no-argument constructor; a failure here or a null class is caught
            // below and leaves the container empty.
            Fragment fragment = (Fragment) clazz.newInstance();
            fragment.setArguments(bundle);

            // The time-based tag keeps tags distinct for commits made in different milliseconds.
            String tag = "fragment_tag_" + System.currentTimeMillis();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            if (needback)
            {
                trans.add(R.id.fragment, fragment, tag);
                trans.addToBackStack(tag);
            }
            else
            {
                trans.replace(R.id.fragment, fragment, tag);
            }
            trans.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("rawtypes")
    public static void startFragment(Context context,
            Class<? extends Fragment> clazz, Bundle bundle)
    {
        Intent intent = new Intent(context, MyFragmentActivity.class);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }

        // Put after the bundle, so a caller key named "fragment" is overwritten by the class.
        intent.putExtra("fragment", clazz);
        context.startActivity(intent);
    }

    public static void startFragmentForResult(Fragment fragment,
            @SuppressWarnings("rawtypes") Class<? extends Fragment> clazz,
            int requestCode, Bundle bundle)
    {
        Intent intent = new Intent(fragment.getActivity(),
                MyFragmentActivity.class);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }

        intent.putExtra("fragment", clazz);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFragmentForResult(Context context,
            @SuppressWarnings("rawtypes") Class<? extends Fragment> clazz,
            int requestCode, Bundle bundle)
    {
        Intent intent = new Intent(context, MyFragmentActivity.class);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }

        // The context must be an Activity, because the cast on the next line throws
        // ClassCastException for any other Context.
        intent.putExtra("fragment", clazz);
        ((Activity) (context)).startActivityForResult(intent, requestCode);
    }

}
