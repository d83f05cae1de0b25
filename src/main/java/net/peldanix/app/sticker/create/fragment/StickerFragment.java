/*
 * Base class for the steps of the sticker-creation flow. On attach it takes the shared sticker
 * model and navigation controller from the hosting activity. It wires optional next and back
 * buttons to navigation and clears those listeners when the view is destroyed. Subclasses send
 * messages to the activity through the injected dispatcher, which throws when the fragment is
 * detached. Changes reported through setUserVisibleHint drive Flurry show and hide events, keyed
 * by overridable hooks. Sharing runs through a chooser dialog, an open Facebook session and a feed
 * dialog whose outcome closes the shared progress dialog and shows a toast.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.app.sticker.create.StickerModel;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.FontsManager;
import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.NavigationFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StickerFragment extends NavigationFragment {

    @Inject StickerModel stickerModel;

    @Inject MessageDispatcher messageDispatcher;

    @Inject FontsManager fontsManager;

    @Inject WebServiceClient webServiceClient;

    /**
     * Progress dialog set by subclasses; each completion, cancel and login-failure path here
     * dismisses it and sets it to null, so later paths skip it.
     */
    @Nullable
    protected ProgressDialog progressDialog;
    /**
     * Activity saved in onAttach and used as the context for the alert dialogs built here.
     */
    private Context context;

    /**
     * String resource ids used as the share dialog's items and title.
     */
    private static final int SAVE_TO_PHOTOS = R.string.viewsticker_save_to_photos;
    private static final int SHARE_ON_FACEBOOK = R.string.share_on_facebook;
    private static final int SHOW_YOUR_SUPPORT = R.string.show_your_support;;

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
        // The hosting activity must be a CreateStickerActivityDagger, otherwise this cast throws
        // ClassCastException; the model taken from it replaces any model set earlier, for example
        // by the factory.
        CreateStickerActivityDagger activityDagger = (CreateStickerActivityDagger) activity;
        setModel( activityDagger.getStickerModel() );
        setNavigationController( activityDagger.getNavigationController() );
        context = activity;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // The fragment's root view must be a ViewGroup; the buttons are looked up inside it and
        // each one is optional, so layouts without next or back still work.
        ViewGroup container = ( ViewGroup ) view;

        if ( container.findViewById( R.id.btn_next ) != null ) {
            container.findViewById( R.id.btn_next ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    onNextClick();
                }
            } );
        }

        if ( container.findViewById( R.id.btn_back ) != null ) {
            container.findViewById( R.id.btn_back ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    onBackClick();
                }
            } );
        }

        // Passes the whole view tree to the fonts manager once the listeners are wired.
        fontsManager.updateFonts( (ViewGroup) view );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    protected void onNextClick()
    {
        next( this );
    }

    protected void onBackClick()
    {
        previous( this );
    }

    public StickerModel getModel()
    {
        return stickerModel;
    }

    public void setModel( StickerModel model )
    {
        this.stickerModel = model;
    }

    protected void dispatchActivityEmptyMessage( int which )
    {
        // Throws instead of dispatching when the fragment is not attached to an activity.
        if ( getActivity() == null ) throw new RuntimeException( "No activity to dispatch message to" );
        messageDispatcher.dispatchShortMessage( which );
    }

    protected void dispatchActivityMessage( int which, Object payload )
    {
        // Takes a Message from the shared pool rather than allocating one, sets its what and
        // payload, then goes through the checked overload.
        Message msg = Message.obtain();
        msg.what = which;
        msg.obj = payload;
        dispatchActivityMessage( msg );
    }

    protected void dispatchActivityMessage( Message message )
    {
        if ( getActivity() == null ) throw new RuntimeException( "No activity to dispatch message to" );
        messageDispatcher.dispatchMessage( message );
    }

    protected void dispatchActivityAsyncMessage( Message message, Handler.Callback callback )
    {
        if ( getActivity() == null ) throw new RuntimeException( "No activity to dispatch message to" );
        messageDispatcher.dispatchAsyncMessage( message, callback );
    }

    @NotNull
    protected final ViewGroup getFragmentContainer()
    {
        // Looks up activity_container in the hosting activity, not in this fragment's own view.
        return (ViewGroup) getActivity().findViewById( R.id.activity_container );
    }

    @NotNull
    protected ViewGroup getContainerView()
    {
        return (ViewGroup) getView();
    }

    private void cleanupListeners()
    {
        // Removes the click listeners set in onViewCreated; a missing root view or a missing
        // button is skipped.
        ViewGroup container = getContainerView();
        if ( container != null ) {
            if ( container.findViewById( R.id.btn_next ) != null ) {
                container.findViewById( R.id.btn_next ).setOnClickListener( null );
            }
            if ( container.findViewById( R.id.btn_back ) != null ) {
                container.findViewById( R.id.btn_back ).setOnClickListener( null );
            }
        }
    }

    @NotNull
    protected WebServiceClient getWebServiceClient() {
        return webServiceClient;
    }

    protected void setNextButtonEnabled( boolean enabled ) {
        // Hides the next button with GONE rather than disabling it, so it also takes no space in
        // the layout; passing true makes it VISIBLE again.
        if ( getView().findViewById( R.id.btn_next ) != null ) {
            getView().findViewById( R.id.btn_next ).setVisibility( enabled ? View.VISIBLE : View.GONE );
        }
    }

    @Override
    public void onDestroyView()
    {
        // Listeners are cleared while the view still exists, before the superclass tears it down.
        cleanupListeners();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint( boolean enabled ) {
        // Reads the old hint before the superclass overwrites it, so only real changes fire
        // callbacks: false to true calls fragmentShown, true to false calls fragmentHidden, and
        // setting the same value twice calls neither.
        boolean exVisibleHint = getUserVisibleHint();
        super.setUserVisibleHint( enabled );
        if ( exVisibleHint != enabled ) {
            if ( !exVisibleHint && enabled ) {
                fragmentShown();
            } else if ( exVisibleHint && !enabled ) {
                fragmentHidden();
            }
        }
    }

    /**
     * Override this to add Flurry event when fragment is shown
     * @see FlurryAgent#logEvent
     */
    protected void fragmentShown() {
        // With the default null key nothing is logged; a timed event stays open until
        // fragmentHidden ends it.
        if ( getFlurryEventKey() != null ) {
            FlurryAgent.logEvent( getFlurryEventKey(), isFlurryTimedEvent() );
        }
    }


    /**
     * Override this to add Flurry event when fragment is hidden
     * @see FlurryAgent#endTimedEvent(String)
     */
    protected void fragmentHidden() {
        // Only timed events need ending; an untimed event was complete when it was logged.
        if ( getFlurryEventKey() != null && isFlurryTimedEvent() ) {
            FlurryAgent.endTimedEvent( getFlurryEventKey() );
        }
    }

    /**
     * Override to make the Flurry event of this fragment a timed one
     */
    protected boolean isFlurryTimedEvent() {
        return false;
    }

    /**
     * Override to declare the Flurry event key logged when this fragment is shown
     */
    protected String getFlurryEventKey() {
        return null;
    }

    protected void showShareDialog( DialogInterface.OnClickListener onClickListener ) {
        // The item order fixes the listener's which argument: 0 is share on Facebook and 1 is save
        // to photos.
        final CharSequence[] items = new CharSequence[] { context.getResources().getString( SHARE_ON_FACEBOOK ), context.getResources().getString( SAVE_TO_PHOTOS ) };
        final AlertDialog.Builder shareDialog= new AlertDialog.Builder( context );
        shareDialog.setTitle( getResources().getString( SHOW_YOUR_SUPPORT ) );
        shareDialog.setItems( items, onClickListener );
        shareDialog.create();
        shareDialog.show();
        // Logged each time the chooser is shown, whatever the user then picks.
        FlurryAgent.logEvent( "Get More Pressed", false );
    }

    protected void publishFeedDialog( String stickerResponse, String linkResponse ) {
        publishDialog( stickerResponse, linkResponse, new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete( Bundle values, FacebookException error )
            {
                // The progress dialog is closed first, whatever the outcome.
                if ( progressDialog != null ) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if ( error == null ) {
                    // A result without an error but also without a post_id gets the same cancelled
                    // toast as a FacebookOperationCanceledException; any other error shows the
                    // failure toast.
                    final String postId = values.getString( "post_id" );
                    if ( postId != null ) {
                        Toast.makeText( getActivity(), "Posted", Toast.LENGTH_SHORT ).show();
                    } else {
                        Toast.makeText( getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT ).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    Toast.makeText( getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT ).show();
                } else {
                    Toast.makeText( getActivity().getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT ).show();
                }

            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel( DialogInterface dialog )
            {
                if ( progressDialog != null ) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected void askCancel( final String tag ) {
        // Yes cancels the request under the given tag through doCancel; No only dismisses the
        // confirmation.
        AlertDialog dialog = new AlertDialog.Builder( context )
                .setMessage( R.string.sticker_upload_ask_cancel )
                .setPositiveButton( R.string.usernotice_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        doCancel( tag );
                    }
                } )
                .setNegativeButton( R.string.usernotice_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( @NotNull DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                    }
                } ).create();

        dialog.show();
    }

    protected void doCancel( String tag ) {
        // Cancels the web service requests under this tag, then closes any progress dialog.
        getWebServiceClient().cancel( tag );
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void publishDialog( String stickerResponse, String linkResponse, WebDialog.OnCompleteListener onCompleteListener, DialogInterface.OnCancelListener onCancelListener ) {

        // The sticker response goes under the picture key and the link response under the link key
        // of the feed post.
        Bundle params = new Bundle();
        params.putString( "link", linkResponse );
        params.putString( "picture", stickerResponse );

        // Builds the feed dialog on the hosting activity with the current active Facebook session.
        WebDialog feedDialog = ( new WebDialog.FeedDialogBuilder(
                getActivity(), Session.getActiveSession(), params ) )
                .setOnCompleteListener( onCompleteListener ).build();

        feedDialog.show();

    }

    protected void handleWebPublishDialog( final String stickerResponse, final String linkResponse ) {
        Session session = Session.getActiveSession();
        // An open session publishes at once; otherwise a session is opened with the login UI
        // allowed, and publishing waits for the status callback.
        if ( session != null && session.isOpened() ) {
            publishFeedDialog( stickerResponse, linkResponse );
        } else {
            Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
                @Override
                public void call( Session session, SessionState state, Exception exception ) {
                    // Publishes once the callback reports an opened state; a failed login only
                    // closes the progress dialog, and other states are ignored.
                    if ( session != null && state.isOpened() ) {
                        publishFeedDialog( stickerResponse, linkResponse );

                    } else if ( state.equals( SessionState.CLOSED_LOGIN_FAILED ) ) {
                        if ( progressDialog != null ) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            } );
        }
    }

}
