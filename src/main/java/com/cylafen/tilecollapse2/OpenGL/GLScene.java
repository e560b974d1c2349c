package com.cylafen.tilecollapse2.OpenGL;

import android.content.Context;
import android.view.MotionEvent;

import com.cylafen.tilecollapse2.Game;

import java.util.ArrayList;

/**
 * The play screen. It joins a game to its renderer and its GLGameView and starts the render loop,
 * so the view is ready to be put on screen when the constructor returns. Touches reach the game
 * through the view itself, so the listener methods have nothing to do.
 */
public class GLScene implements Scene, InputListener
{
    private GLGameView mView;
    private GameRenderer mRenderer;

    public GLScene(Context context, Game game)
    {
        mRenderer = new GameRenderer(context, game);
        // GLTools needs the list and the context before the first texture loads.
        mRenderer.setSprites(new ArrayList<GLSprite>());

        mView = new GLGameView(context, this);
        // The view and the renderer must hold the same game.
        mView.mGame = game;
        // Starts the GL thread, which the surface callbacks need.
        mView.setRenderer(mRenderer);
    }

    /**
     * Always the same view.
     */
    public GLGameView getSurfaceView()
    {
        return mView;
    }

    @Override
    public void onWindowResize(int w, int h)
    {
    }

    @Override
    public void onTouchEvent(MotionEvent event)
    {
    }
}
