package crypto;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * 算法提供者辅助工具：以前缀与类名拼接出实现类名并注册算法。
 *
 * @see BuilderAlgorithmRegistrar
 * @see ConfigurableProvider#addAlgorithm(String, String)
 */
public final class PrefixedAlgorithmRegistrar {

    /**
     * 以 {@code prefix + className} 作为实现类名，将算法登记到指定的提供者。
     *
     * @param prefix     实现类名前缀
     * @param className  实现类名的其余部分
     * @param provider   要添加的提供者
     * @param algorithm  算法名称
     * @param nextPrefix 新构建者的初始内容
     * @return 以 {@code nextPrefix} 开头的新构建者
     */
    public static StringBuilder add(String prefix, String className, ConfigurableProvider provider,
                                    String algorithm, String nextPrefix) {
        // The class name is a plain concatenation with no separator added, so prefix must already
        // carry any separator it needs.
        provider.addAlgorithm(algorithm, prefix + className);
        // A fresh builder seeded with nextPrefix is returned, so the next registration can start
        // from it, for example through BuilderAlgorithmRegistrar.addAppended.
        return new StringBuilder().append(nextPrefix);
    }
}
