package crypto;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * 算法提供者辅助工具：向构造者追加内容后以其结果作为实现类名注册。
 *
 * @see PrefixedAlgorithmRegistrar
 */
public final class BuilderAlgorithmRegistrar {

    /**
     * 向构造者追加一段内容，以当前构造结果作为实现类名登记到提供者，并返回新的构造者。
     *
     * @param builder    构造者
     * @param suffix     追加的内容
     * @param provider   要添加的提供者
     * @param algorithm  算法名称
     * @param nextPrefix 新构建者的初始内容
     * @return 以 {@code nextPrefix} 开头的新构建者
     */
    public static StringBuilder addAppended(StringBuilder builder, String suffix, ConfigurableProvider provider,
                                            String algorithm, String nextPrefix) {
        // The caller's builder is changed in place and still holds the suffix after this call.
        builder.append(suffix);
        provider.addAlgorithm(algorithm, builder.toString());
        // The passed builder is left as it is, and the next registration starts from nextPrefix in
        // a new builder.
        return new StringBuilder().append(nextPrefix);
    }
}
