package unnamed;

/**
 * The settings under the name the screens use: App.getInstance() is GameConfig's one instance.
 */
public class App extends GameConfig {
}
