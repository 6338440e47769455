/*
 * Creates scene objects on demand from an integer id and keeps each one in a SparseArray, so a
 * scene is built once with the shared GameBean and later calls for that id return the same
 * instance.
 */
package app.render;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.core.BaseScene;
import app.game.board.BoardScene;
import app.game.board.FadeSprite;
import app.game.board.GameScene;
import app.game.board.GameplayScene;
import app.game.board.GameScreen;
import app.game.board.LobbyScene;
import app.game.board.MenuScene;

public class ComponentFactory {
    public GameBean gameBean;
    public SparseArray<BaseScene> componentCache;

    // Constructor
    public ComponentFactory(GameBean gameBean) {
        this.gameBean = gameBean;
        componentCache = new SparseArray<BaseScene>();
    }

    public BaseScene getComponent(int id) {
        BaseScene scene = componentCache.get(id);
        // A miss only happens the first time an id is asked for, because every branch below yields
        // a non-null scene that is then stored.
        if (scene == null) {
            switch (id) {
            case 1:
                scene = new FadeSprite(gameBean);
                break;
            case 2:
                scene = new MenuScene(gameBean);
                break;
            case 3:
                scene = new LobbyScene(gameBean);
                break;
            case 4:
                scene = new GameScreen(gameBean);
                break;
            case 5:
                scene = new GameScene(gameBean);
                break;
            case 6:
                scene = new BoardScene(gameBean);
                break;
            case 7:
                scene = new GameplayScene(gameBean);
                break;
            // Unlisted ids fall back to a MenuScene cached under their own id, so ids 2 and 99
            // give two distinct MenuScene objects.
            default:
                scene = new MenuScene(gameBean);
                break;
            }

            // Store
            componentCache.put(id, scene);

        }
        return scene;
    }
}
