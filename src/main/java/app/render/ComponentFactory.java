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

/**
 * Creates each scene on its first request and returns that same instance afterwards, so a scene
 * keeps its state between visits. All scenes share the one GameBean passed in here.
 */
public class ComponentFactory {
    public GameBean gameBean;
    public SparseArray<BaseScene> componentCache;

    // Constructor
    public ComponentFactory(GameBean gameBean) {
        this.gameBean = gameBean;
        componentCache = new SparseArray<BaseScene>();
    }

    public BaseScene getComponent(int id) {
        BaseScene p = componentCache.get(id);
        if (p == null) {
            switch (id) {
            case 1:
                p = new FadeSprite(gameBean);
                break;
            case 2:
                p = new MenuScene(gameBean);
                break;
            case 3:
                p = new LobbyScene(gameBean);
                break;
            case 4:
                p = new GameScreen(gameBean);
                break;
            case 5:
                p = new GameScene(gameBean);
                break;
            case 6:
                p = new BoardScene(gameBean);
                break;
            case 7:
                p = new GameplayScene(gameBean);
                break;
            default:
                // Each unknown id gets its own MenuScene, cached under that id and separate from
                // the instance for id 2.
                p = new MenuScene(gameBean);
                break;
            }

            // Store
            componentCache.put(id, p);

        }
        return p;
    }
}
